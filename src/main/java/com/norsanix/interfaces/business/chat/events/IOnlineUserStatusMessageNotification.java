package com.norsanix.interfaces.business.chat.events;

/**
 * Notification that a user's status message has changed
 */
public interface IOnlineUserStatusMessageNotification {
   /**
    * Carries only the message text; status type and online status arrive in separate
    * notifications.
    */
   String getStatusMessage();
    Long getUserId();
}
