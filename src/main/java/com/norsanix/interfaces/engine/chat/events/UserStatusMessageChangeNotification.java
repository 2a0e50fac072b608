/*
 * Pairs a user id with that user's changed status message.
 */
package com.norsanix.interfaces.engine.chat.events;

public  interface UserStatusMessageChangeNotification {
    String getStatusMessage();

    Long getUserId();
}
