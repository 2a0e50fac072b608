/*
 * Maps one database row, through ORMLite, recording a chat media download in progress: sender and
 * receiver, message type, creation time, local storage path and progress. Rows are keyed by the
 * string identifier alone, which also decides equality.
 */
package com.norsanix.managers.chatmanager.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norsanix.Utilities.ChatConstants;

/**
 * No table name is given, so ORMLite derives it from the class name.
 */
@DatabaseTable

public class OngoingDownloads {

    /**
     * Public so query code can name the same columns these fields map to.
     */
    public final static String ID="_id", SENDER_ID = "senderId", RECEIVER_ID = "receiverId", TIME_CREATED="timeCreated",
            CHAT_MESSAGE_TYPE = "chatMessageType",LOCAL_PATH="localPath",PROGRESS="progress";

    /**
     * Primary key column; useGetSet makes ORMLite read and write it through getIdentifier and
     * setIdentifier instead of the field.
     */
    @DatabaseField(columnName = ID,id = true,useGetSet = true)
    private String identifier;

    /**
     * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable
     * as that value.
     */
    @DatabaseField(columnName = CHAT_MESSAGE_TYPE, dataType = DataType.ENUM_STRING)
    private ChatConstants.ChatMessageType chatMessageType;

    @DatabaseField(columnName = SENDER_ID)
    private Long senderId;

    @DatabaseField(columnName = RECEIVER_ID)
    private Long receiverId;

    @DatabaseField(columnName = TIME_CREATED)
    private Long timeCreated;

    @DatabaseField(columnName = LOCAL_PATH)
    private String localPath=null;


    /**
     * Starts at 0; the setter enforces no range.
     */
    @DatabaseField(columnName = PROGRESS)
    private int progress=0;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier=identifier;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects when reading rows.
     */
    public OngoingDownloads() {}

    public ChatConstants.ChatMessageType getChatMessageType() {
        return chatMessageType;
    }

    public void setChatMessageType(ChatConstants.ChatMessageType chatMessageType) {
        this.chatMessageType = chatMessageType;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OngoingDownloads that = (OngoingDownloads) o;

        // Only the identifier counts, so it must be set before comparing or hashing; a null
        // identifier throws here and in hashCode.
        return identifier.equals(that.identifier);

    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
