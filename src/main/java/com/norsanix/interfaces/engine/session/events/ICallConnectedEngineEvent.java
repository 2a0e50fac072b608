/*
 * Exposes one String call id and nothing else.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallConnectedEngineEvent {

    String getCallId();
}
