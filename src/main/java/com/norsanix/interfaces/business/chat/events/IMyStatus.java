package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

/**
 * Event carrying the current user's own status.
 */

public interface IMyStatus {
    /**
     * Same three status fields as ICustomStatusOfUsers, without the user id.
     */
    String getStatusMessage();

    ChatConstants.OnlineStatusType getOnlineStatusType();

    ChatConstants.ChatOnlineStatus getOnlineStatus();
}
