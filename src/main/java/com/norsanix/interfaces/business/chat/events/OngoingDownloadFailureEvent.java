/*
 * Keys a download by sender, receiver, creation time and chat message type, and carries no further
 * payload.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface OngoingDownloadFailureEvent {
    Long getSenderId();

    Long getReceiverId();

    Long getTimeCreated();

    ChatConstants.ChatMessageType getChatMessageType();

}
