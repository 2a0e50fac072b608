/*
 * Exposes an online status, a status type and a status message, all read-only.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface MyStatusNotification {
    public ChatConstants.ChatOnlineStatus getOnlineStatus();
    public ChatConstants.OnlineStatusType getOnlineStatusType();
    public String getStatusMessage();
}
