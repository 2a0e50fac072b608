/*
 * Provides the other device's id and an auto-call flag.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IIndicationUserJoinedWhiteBoard {
    
    String getOtherDeviceId();
    
    boolean isAutoCall();
}
