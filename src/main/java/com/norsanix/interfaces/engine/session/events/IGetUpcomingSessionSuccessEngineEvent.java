/*
 * Returns a list of SessionData together with a Long server time.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.interfaces.engine.session.SessionData;

import java.util.List;

public interface IGetUpcomingSessionSuccessEngineEvent {

    List<SessionData> getSessions();

    Long getServerTime();
}
