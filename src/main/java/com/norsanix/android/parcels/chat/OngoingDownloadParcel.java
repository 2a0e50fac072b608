/*
 * Tracks one media download in progress for a chat message. It records the sender, receiver and
 * creation time, along with the message type, the local file path and an integer progress value.
 * It is a settable bean that crosses Android component boundaries as a Parcelable, and
 * writeToParcel and the Parcel constructor share one order of six values.
 */
package com.norsanix.android.parcels.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.ChatConstants;

public class OngoingDownloadParcel implements Parcelable {


    private Long senderId;

    private ChatConstants.ChatMessageType chatMessageType;

    private Long receiverId;

    private Long timeCreated;

    /**
     * Null until a path is set; writeString and readString carry that null across.
     */
    private String localPath = null;

    private int progress = 0;

    public OngoingDownloadParcel(){

    }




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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum travels as its ordinal, with -1 standing for null. For example, the third
        // constant is written as 2 and read back as values()[2].
        dest.writeInt(this.chatMessageType == null? -1 : this.chatMessageType.ordinal());
        dest.writeValue(this.senderId);
        dest.writeValue(this.receiverId);
        dest.writeValue(this.timeCreated);
        dest.writeString(this.localPath);
        dest.writeInt(this.progress);

    }


    public static final Creator<OngoingDownloadParcel> CREATOR = new Creator<OngoingDownloadParcel>() {

        @Override
        public OngoingDownloadParcel createFromParcel(Parcel source) {
            return new OngoingDownloadParcel(source);
        }

        @Override
        public OngoingDownloadParcel[] newArray(int size) {
            return new OngoingDownloadParcel[size];
        }
    };

    /**
     * The ordinal is looked up in the current list of constants. Reordering ChatMessageType
     * between writing and reading therefore changes the type read back, and a number outside the
     * list throws ArrayIndexOutOfBoundsException.
     */
    protected OngoingDownloadParcel(Parcel in) {
        int tmpChatMessageType = in.readInt();
        this.chatMessageType = tmpChatMessageType == -1 ? null : ChatConstants.ChatMessageType.values()[tmpChatMessageType];
        this.senderId = (Long) in.readValue(Long.class.getClassLoader());
        this.receiverId = (Long) in.readValue(Long.class.getClassLoader());
        this.timeCreated = (Long) in.readValue(Long.class.getClassLoader());
        this.localPath = in.readString();
        this.progress = in.readInt();
    }
}
