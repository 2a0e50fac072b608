package com.norsanix.interfaces.business.chat.events;

/**
 * Implement this interface to create an event that will be generated when ever
 * another client in the room being monitored is typing
 */

public interface ITypingNotification {
    /**
     * Unlike IIncomingMessage, this carries no receiver id, only the room id.
     */
    String getRoomId();
    Long getFromUserId();
    Long getTimeStamp();
    String getFromUserName();
}
