/*
 * Exposes only the String call id, with no other call details.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallInitEngineEvent 
{
    String getCallId();
}
