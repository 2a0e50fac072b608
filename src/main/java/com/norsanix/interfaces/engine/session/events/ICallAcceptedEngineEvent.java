/*
 * Carries only the String id of the call it refers to.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallAcceptedEngineEvent {

    String getCallId();
}
