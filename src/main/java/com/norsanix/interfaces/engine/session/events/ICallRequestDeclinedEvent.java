/*
 * Exposes a retry flag and a reason string, without any call id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallRequestDeclinedEvent {
    
    boolean isRetry();
    
    String getReason();
}
