/*
 * Carries only the Long id of the session the join concerned.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IJoinSessionFailureEngineEvent {

    Long getSessionId();
}
