package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated when ever a
 * new incoming message is received
 */
public interface IIncomingMessage {
    String getRoomId();
    Long getFromUserId();
    Long getToUserId();
    Long getTimeStamp();
    String getMessage();
    String getFromUserName();

    /**
     * The server timestamp is a value separate from getTimeStamp, and both are boxed Long.
     */
    Long getServerTimeStamp();
    boolean shouldNotify();
}
