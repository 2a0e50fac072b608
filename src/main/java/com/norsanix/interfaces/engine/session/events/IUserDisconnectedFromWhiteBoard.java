/*
 * Identifies the user by both a Long user id and a device id.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IUserDisconnectedFromWhiteBoard {
    
    Long getUserId();
    
    String getDeviceId();
}
