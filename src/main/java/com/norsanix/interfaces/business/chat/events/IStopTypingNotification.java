package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated when ever
 * another client in the room being monitored has stopped typing
 */

public interface IStopTypingNotification {
    /**
     * Same four fields as ITypingNotification; only the event type differs.
     */
    String getRoomId();
    Long getFromUserId();
    Long getTimeStamp();
    String getFromUserName();
}
