/*
 * Carries one chat message between Android components as a Parcelable. It is a mutable bean: the
 * no-argument constructor creates it, setters fill it, writeToParcel flattens it, and CREATOR
 * rebuilds it through the private Parcel constructor. Writing and reading share one fixed sequence
 * of twelve values, so the order must match on both sides. The Long ids and the creation time
 * travel through writeValue and readValue so that a null survives the trip, while serverTime is
 * written as a primitive long.
 */
package com.norsanix.android.parcels.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Will be used to store sender id, receiver id, type and content of message
 */

public class ChatMessageParcel implements Parcelable {



    /**
     * Three free-form strings that nothing in this class checks. Each may be null, since
     * writeString and readString carry null across.
     */
    private String messageType , chatMessageType , messageData;

    private Long senderId;

    private Long timeCreated;


    /**
     * Starts at 0 rather than null because writeToParcel writes it with writeLong, which unboxes
     * it. It must stay non-null whenever the object is parcelled, or that call throws a
     * NullPointerException.
     */
    private Long serverTime = 0L;
    /**
     * room id for the chat message
     */
    private String roomId;

    /**
     * List of participants of the message
     */
    private  List<Long> participants;


    private Long receiverId;

    /**
     * Mime type of Message.
     */
    private String mimeType;

    /**
     * Status of message
     */
    private String messageStatus;


    /**
     * Local Path of media in the device
     */
    private String localPath;




    /**
     * Leaves every field null except serverTime, which starts at 0; callers fill the rest through
     * the setters.
     */
    public ChatMessageParcel() {


    }

    public Long getServerTime() {
        return serverTime;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getChatMessageType() {
        return chatMessageType;
    }

    public void setChatMessageType(String chatMessageType) {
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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Keeps a reference to the caller's list itself. Later changes to that list show up in this
     * object and in what writeToParcel writes.
     */
    public void setParticipants(List<Long> participants) {
        this.participants = participants;
    }

    public List<Long> getParticipants() {
        return participants;
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them. Adding, removing
     * or moving one line here without the matching change there shifts every later value, so a
     * String could be read where a Long was written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageType);
        dest.writeString(chatMessageType);
        dest.writeString(messageData);
        dest.writeValue(senderId);
        dest.writeValue(timeCreated);
        dest.writeString(roomId);
        // writeList stores the list length followed by each element written as a typed value, so
        // the Long ids come back as Longs.
        dest.writeList(participants);
        dest.writeValue(this.receiverId);
        dest.writeString(this.mimeType);
        dest.writeString(this.messageStatus);
        dest.writeLong(this.serverTime);
        dest.writeString(this.localPath);
    }


    public static final Creator<ChatMessageParcel> CREATOR = new Creator<ChatMessageParcel>() {
        @Override
        public ChatMessageParcel createFromParcel(Parcel source) {
            return new ChatMessageParcel(source);
        }

        @Override
        public ChatMessageParcel[] newArray(int size) {
            return new ChatMessageParcel[size];
        }
    };

    /**
     * Reads the twelve values in writeToParcel's order. The Long fields use readValue, which
     * returns null wherever writeToParcel wrote a null.
     */
    private ChatMessageParcel(Parcel in) {
        this.messageType = in.readString();
        this.chatMessageType = in.readString();
        this.messageData = in.readString();
        this.senderId = (Long) in.readValue(Long.class.getClassLoader());
        this.timeCreated = (Long) in.readValue(Long.class.getClassLoader());
        this.roomId = in.readString();
        // readList fills the given list, so it must exist first
        this.participants = new ArrayList<>();
        in.readList(this.participants , null);
        this.receiverId = (Long) in.readValue(Long.class.getClassLoader());
        this.mimeType = in.readString();
        this.messageStatus = in.readString();
        this.serverTime = in.readLong();
        this.localPath = in.readString();
    }

    @Override
    public String toString() {
        return "ChatMessageParcel{" +
                "messageType='" + messageType + '\'' +
                ", chatMessageType='" + chatMessageType + '\'' +
                ", messageData='" + messageData + '\'' +
                ", senderId=" + senderId +
                ", timeCreated=" + timeCreated +
                ", serverTime=" + serverTime +
                ", roomId='" + roomId + '\'' +
                ", participants=" + participants +
                ", receiverId=" + receiverId +
                ", mimeType='" + mimeType + '\'' +
                ", messageStatus='" + messageStatus + '\'' +
                '}';
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }
}
