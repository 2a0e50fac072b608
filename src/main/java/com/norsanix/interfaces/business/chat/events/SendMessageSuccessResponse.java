/*
 * Has the same identity fields as SendMessageRequestFailed, and getMessageData adds the message
 * data as a String.
 */
package com.norsanix.interfaces.business.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface SendMessageSuccessResponse {
    Long getSenderId();

    Long getReceiverId();

    Long getMessageId();

    String getMessageData();

    ChatConstants.ChatMessageType getMessageType();
}
