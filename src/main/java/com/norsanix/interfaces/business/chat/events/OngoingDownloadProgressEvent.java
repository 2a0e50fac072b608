/*
 * Uses the same download key as the failure and success events (sender, receiver, creation time
 * and message type) and adds an int progress.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface OngoingDownloadProgressEvent {
    Long getSenderId();

    Long getReceiverId();

    Long getTimeCreated();

    ChatConstants.ChatMessageType getChatMessageType();

    int getProgress();
}
