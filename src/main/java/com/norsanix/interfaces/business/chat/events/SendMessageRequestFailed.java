/*
 * Identifies a message by sender, receiver, message id and message type, without any of its data.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface SendMessageRequestFailed {
    Long getSenderId();

    Long getReceiverId();

    Long getMessageId();

    ChatConstants.ChatMessageType getMessageType();
}
