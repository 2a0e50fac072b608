/*
 * Same shape as the failure event: just a Long session id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IJoinSessionSuccessEngineEvent {

    Long getSessionId();
}
