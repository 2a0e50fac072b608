/*
 * Carries a device id plus separate auto and force request flags.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallRequestEngineEvent 
{
    String getDeviceId();
 
    boolean isAutoCallRequest();
    
    boolean isForceCallRequest();
}
