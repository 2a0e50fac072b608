/*
 * Gives a device id, a call id and the other call status string.
 */
package com.norsanix.interfaces.engine.session.events;

public interface IIndicationInformOthersWhiteBoard {
   
    String getDeviceId();
    
    String getOtherCallStatus();
    
    String getCallId();
}
