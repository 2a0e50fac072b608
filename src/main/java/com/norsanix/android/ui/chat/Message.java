/*
 * Holds one chat message's identity, content and playback or download state. A message is built
 * through the nested Builder, since the no-argument constructor is private, and passes between
 * components as a Parcelable. Equality uses time created, sender, receiver and chat message type,
 * while hashCode uses only time created, so equal messages always share a hash. writeToParcel and
 * the parcel constructor handle fields in one fixed order, and MessageTimeComparator sorts by time
 * created.
 */
package com.norsanix.android.ui.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.ChatConstants.ChatMessageStatus;
import com.norsanix.Utilities.ChatConstants.ChatMessageType;
import com.norsanix.Utilities.ChatConstants.MessageType;

import java.util.Comparator;

/**
 * One chat bubble of the chat window. A message is identified by time created, sender, receiver
 * and chat message type (see equals); the rest is content and UI state.
 */
public class Message implements Parcelable {

    /**
     * Both times start at 0, and the builder and setServerTime turn a null into 0, so the
     * comparator can unbox timeCreated.
     */
    private Long timeCreated = 0L;
    private Long serverTime = 0L;
    /**
     * The ids may be null; equals compares them null-safely through eq.
     */
    private Long senderId;
    private Long receiverId;
    private String roomId;
    private String message;
    private String extra;
    private String mimeType;
    /**
     * All three enums may be null; they are parcelled by name.
     */
    private ChatMessageType chatMessageType;
    private MessageType messageType;
    private ChatMessageStatus chatMessageStatus;
    private boolean isRight;
    private boolean played;
    private boolean downloading;
    private int attemptCount;
    /**
     * Audio playback position, kept on the message so a row can restore its seek bar.
     */
    private int audioSeekPosition;

    /**
     * Private, so instances come only from Builder or from the parcel constructor.
     */
    private Message() {
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime == null ? 0L : serverTime;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMimeType() {
        return mimeType;
    }

    public ChatMessageType getChatMessageType() {
        return chatMessageType;
    }

    public ChatMessageStatus getChatMessageStatus() {
        return chatMessageStatus;
    }

    public void setChatMessageStatus(ChatMessageStatus chatMessageStatus) {
        this.chatMessageStatus = chatMessageStatus;
    }

    public boolean isRight() {
        return isRight;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Download progress in percent while downloading.
     */
    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public int getAudioSeekPosition() {
        return audioSeekPosition;
    }

    public void setAudioSeekPosition(int audioSeekPosition) {
        this.audioSeekPosition = audioSeekPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        // Content does not count. For example, two messages with the same time, sender, receiver
        // and type but different text are equal.
        return eq(timeCreated, other.timeCreated) && eq(senderId, other.senderId)
                && eq(receiverId, other.receiverId) && chatMessageType == other.chatMessageType;
    }

    private static boolean eq(Object a, Object b) {
        // Null equals only null; otherwise the first object's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashing uses only timeCreated, which equals also compares, so equal messages hash alike.
        return timeCreated == null ? 0 : timeCreated.hashCode();
    }

    @Override
    public String toString() {
        return "Message{" + "timeCreated=" + timeCreated + ", serverTime=" + serverTime
                + ", senderId=" + senderId + ", receiverId=" + receiverId
                + ", chatMessageType=" + chatMessageType + ", chatMessageStatus=" + chatMessageStatus
                + ", message='" + message + '\'' + ", mimeType='" + mimeType + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps null Longs distinct from 0; every write must match the read order in
        // the parcel constructor.
        dest.writeValue(timeCreated);
        dest.writeValue(serverTime);
        dest.writeValue(senderId);
        dest.writeValue(receiverId);
        dest.writeString(roomId);
        dest.writeString(message);
        dest.writeString(extra);
        dest.writeString(mimeType);
        // A null enum is written as a null string. On read, valueOf throws
        // IllegalArgumentException for a name that no longer matches a constant.
        dest.writeString(chatMessageType == null ? null : chatMessageType.name());
        dest.writeString(messageType == null ? null : messageType.name());
        dest.writeString(chatMessageStatus == null ? null : chatMessageStatus.name());
        // Booleans go as 1 or 0 ints, and the reader treats only 1 as true.
        dest.writeInt(isRight ? 1 : 0);
        dest.writeInt(played ? 1 : 0);
        dest.writeInt(downloading ? 1 : 0);
        dest.writeInt(attemptCount);
        dest.writeInt(audioSeekPosition);
    }

    private Message(Parcel in) {
        // This reads in exactly the order writeToParcel writes.
        timeCreated = (Long) in.readValue(Long.class.getClassLoader());
        serverTime = (Long) in.readValue(Long.class.getClassLoader());
        senderId = (Long) in.readValue(Long.class.getClassLoader());
        receiverId = (Long) in.readValue(Long.class.getClassLoader());
        roomId = in.readString();
        message = in.readString();
        extra = in.readString();
        mimeType = in.readString();
        String s = in.readString();
        chatMessageType = s == null ? null : ChatMessageType.valueOf(s);
        s = in.readString();
        messageType = s == null ? null : MessageType.valueOf(s);
        s = in.readString();
        chatMessageStatus = s == null ? null : ChatMessageStatus.valueOf(s);
        isRight = in.readInt() == 1;
        played = in.readInt() == 1;
        downloading = in.readInt() == 1;
        attemptCount = in.readInt();
        audioSeekPosition = in.readInt();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Orders messages oldest first by time created.
     */
    public static class MessageTimeComparator implements Comparator<Message> {
        @Override
        public int compare(Message lhs, Message rhs) {
            // Long.compare avoids subtraction overflow. For example, 1000 against 2000 gives a
            // negative result, so the message at 1000 sorts first.
            return Long.compare(lhs.getTimeCreated(), rhs.getTimeCreated());
        }
    }

    public static class Builder {
        /**
         * One instance is filled in place; build returns it, so with-calls made after build still
         * change the returned message.
         */
        private final Message m = new Message();

        public Builder withTimeCreated(Long timeCreated) {
            // Null becomes 0, matching setServerTime and keeping the comparator's unboxing valid.
            m.timeCreated = timeCreated == null ? 0L : timeCreated;
            return this;
        }

        public Builder withServerTime(Long serverTime) {
            // Delegates to the setter, so the same null-to-0 rule applies.
            m.setServerTime(serverTime);
            return this;
        }

        public Builder withSenderId(Long senderId) {
            m.senderId = senderId;
            return this;
        }

        public Builder withReceiverId(Long receiverId) {
            m.receiverId = receiverId;
            return this;
        }

        public Builder withRoomId(String roomId) {
            m.roomId = roomId;
            return this;
        }

        public Builder withChatMessageType(ChatMessageType chatMessageType) {
            m.chatMessageType = chatMessageType;
            return this;
        }

        public Builder withMessageType(MessageType messageType) {
            m.messageType = messageType;
            return this;
        }

        public Builder withMessage(String message) {
            m.message = message;
            return this;
        }

        public Builder withIsRight(boolean isRight) {
            m.isRight = isRight;
            return this;
        }

        public Builder withChatMessageStatus(ChatMessageStatus chatMessageStatus) {
            m.chatMessageStatus = chatMessageStatus;
            return this;
        }

        /**
         * Local path of the file of the message.
         */
        public Builder withExtra(String extra) {
            m.extra = extra;
            return this;
        }

        public Builder withMimeType(String mimeType) {
            m.mimeType = mimeType;
            return this;
        }

        public Message build() {
            return m;
        }
    }
}
