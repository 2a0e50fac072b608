/*
 * Delivers the joined Session together with a boxed server time value.
 */
package com.norsanix.interfaces.business.session.events;

import com.norsanix.managers.session.entity.Session;

public interface IJoinSessionSuccessEvent {
	public Session getSession();
	public Long getServerTime();
}
