package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

/**
 * Notification that a user's online status type has changed
 */
public interface IOnlineStatusTypeChangeNotification {
    Long getUserId();

    /**
     * Carries only OnlineStatusType; online status changes use a separate notification.
     */
    ChatConstants.OnlineStatusType getOnlineStatusType();
}
