package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

/**
 * Notification that a user's online status has changed
 */
public interface IOnlineStatusChangeNotification {
   Long getUserId();

    /**
     * Carries only ChatOnlineStatus; status type changes use a separate notification.
     */
    ChatConstants.ChatOnlineStatus getOnlineStatus();
}
