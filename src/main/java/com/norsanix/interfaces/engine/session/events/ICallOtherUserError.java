/*
 * Combines a retry flag, a reason string and a call id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface ICallOtherUserError {
    
    boolean isRetry();

    String getReason();
    
    String getCallId();
}
