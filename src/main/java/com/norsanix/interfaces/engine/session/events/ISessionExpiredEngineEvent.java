/*
 * Carries the Long id of the session it refers to.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ISessionExpiredEngineEvent {

    Long getSessionId();
}
