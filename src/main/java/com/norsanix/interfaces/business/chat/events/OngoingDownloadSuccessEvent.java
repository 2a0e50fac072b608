/*
 * Keys a finished download by sender, receiver, creation time and chat message type, with nothing
 * more.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface OngoingDownloadSuccessEvent {
    Long getSenderId();

    Long getReceiverId();

    Long getTimeCreated();

    ChatConstants.ChatMessageType getChatMessageType();
}
