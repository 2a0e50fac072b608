/*
 * Read-only view of a sent message: sender, receiver, type, mime type, data, room and message id.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

public interface IMessageSendSuccessEvent {

    Long getSenderId();

    Long getReceiverId();

    ChatConstants.ChatMessageType getMessageType();

    String getMimeType();

    String getMessageData();

    String getRoomId();

    Long getMessageId();

}
