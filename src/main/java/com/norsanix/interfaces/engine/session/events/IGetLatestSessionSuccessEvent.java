/*
 * Pairs a Long server time with a single SessionData value.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.interfaces.engine.session.SessionData;

public interface IGetLatestSessionSuccessEvent {
 
    Long getServerTime();
    
    SessionData getSessionData();
}
