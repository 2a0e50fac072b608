/*
 * Pairs a user id with that user's online status type.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface OnlineStatusTypeUser {
    public Long getUserId();

    public ChatConstants.OnlineStatusType getOnlineStatusType();
}
