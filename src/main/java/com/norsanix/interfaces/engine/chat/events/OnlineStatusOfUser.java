/*
 * Pairs a user id with that user's online status.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface OnlineStatusOfUser {
    Long getUserId();

    public ChatConstants.ChatOnlineStatus getOnlineStatus();
}
