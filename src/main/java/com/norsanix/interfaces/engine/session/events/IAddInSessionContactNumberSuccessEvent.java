/*
 * Returns the number with separate flags for verified, call-active, whitelisted and DND.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IAddInSessionContactNumberSuccessEvent {

    boolean isVerified();
    
    boolean isActiveForCall();
    
    boolean isWhitelisted();
    
    boolean isDND();
    
    String getNumber();
}
