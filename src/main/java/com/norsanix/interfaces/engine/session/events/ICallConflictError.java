/*
 * Reports a call id, a device id and an auto flag together.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallConflictError 
{
    String getCallId();
    
    String getDeviceId();
    
    boolean isAuto();
}
