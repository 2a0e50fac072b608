/*
 * Mutable chat message record: two type values from ChatConstants, text data, sender, creation and
 * server timestamps, group and message ids, mime type and participant ids. Fields are boxed or
 * references and start null, with no validation.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

import java.util.List;

public class ChatMessage {
    /**
     * messageType and chatMessageType are distinct ChatConstants types, both nullable and set
     * independently.
     */
    private ChatConstants.MessageType messageType;
    private ChatConstants.ChatMessageType chatMessageType;
    private String messageData;
    private Long senderId;
    /**
     * timeCreated and serverTimeStamp are separate fields; nothing here keeps them in step or
     * ordered.
     */
    private Long timeCreated;
    private Long serverTimeStamp;
    private String groupId;
    /**
     * Held as a String, while IMessageSendSuccessEvent exposes a message id as a Long, so moving
     * between the two needs a conversion.
     */
    private String messageId;
    private String mimeType;
    /**
     * Stored and returned as the caller's list reference, so changes to that list after
     * setParticipants show up here.
     */
    private List<Long> participants;

    public Long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(Long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public ChatConstants.MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ChatConstants.MessageType messageType) {
        this.messageType = messageType;
    }

    public ChatConstants.ChatMessageType getChatMessageType() {
        return chatMessageType;
    }

    public void setChatMessageType(ChatConstants.ChatMessageType chatMessageType) {
        this.chatMessageType = chatMessageType;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Long timeCreated) {
        this.timeCreated = timeCreated;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<Long> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Long> participants) {
        this.participants = participants;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        // Omits mimeType, so two messages differing only in mime type print the same; null fields
        // print as null.
        return "ChatMessage{" +
                "messageType=" + messageType + ", chatMessageType=" + chatMessageType +
                ", messageData='" + messageData + '\''
                + ", senderId=" + senderId +
                ", timeCreated=" + timeCreated + ", serverTimeStamp=" + serverTimeStamp +
                ", groupId='" + groupId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", participants=" + participants +
                '}';
    }
}
