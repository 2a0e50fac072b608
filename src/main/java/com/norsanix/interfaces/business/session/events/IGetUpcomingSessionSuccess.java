/*
 * Pairs the fetched Session list with a boxed server time that may be null.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.Session;

import java.util.List;

public interface IGetUpcomingSessionSuccess {
	public List<Session> getSessions();
	Long getServerTime();
}
