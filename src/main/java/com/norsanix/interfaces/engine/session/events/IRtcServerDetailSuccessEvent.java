package com.norsanix.interfaces.engine.session.events;

/**
 * serverTime is primitive and never null; sessionId is boxed and may be.
 */
public interface IRtcServerDetailSuccessEvent {

    /**
     * @return the serverTime
     */
    long getServerTime();

    /**
     * @return the Session Id
     */
    Long getSessionId();
}
