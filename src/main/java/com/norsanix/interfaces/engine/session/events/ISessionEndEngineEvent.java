package com.norsanix.interfaces.engine.session.events;

/**
 * Reports only the boxed session id; no end time is exposed.
 */
public interface ISessionEndEngineEvent {

    /**
     * @return the Session Id
     */
    Long getSessionId();
}
