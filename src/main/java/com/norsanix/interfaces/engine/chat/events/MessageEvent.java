/*
 * Mutable chat message event holding sender, receiver, room, timestamps, type, text or file URL
 * and a notify flag. Identity is narrower than content: equals and hashCode use only toUserId,
 * fromUserId, timeStamp and messageType, so events differing in text, room or file still match.
 */
package com.norsanix.interfaces.engine.chat.events;

import com.norsanix.Utilities.ChatConstants;

import java.net.URL;

public  class MessageEvent {

    private Long toUserId;
    private String roomId;
    private Long fromUserId;
    private String fromUserName;
    private Long timeStamp;
    private ChatConstants.ChatMessageType messageType;
    private String textMessage;
    private URL fileUrl;
    private String contentType;
    /**
     * Starts at 0 rather than null, unlike the other Long fields, so getServerTimeStamp returns 0
     * until set.
     */
    private Long serverTimeStamp = 0l;
    /**
     * Defaults to true, so shouldNotify() returns true unless setShouldNotify(false) is called.
     */
    private boolean shouldNotify = true;

    public Long getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(Long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public boolean shouldNotify() {
        return shouldNotify;
    }
    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(final Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(final String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Takes a primitive long, so a value set through here is never null.
     */
    public void setTimeStamp(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public ChatConstants.ChatMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(final ChatConstants.ChatMessageType messageType) {
        this.messageType = messageType;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(final String textMessage) {
        this.textMessage = textMessage;
    }

    public URL getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(final URL fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(final String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        // Leaves out contentType, serverTimeStamp and shouldNotify.
        return "RoomID: " + roomId + " ToUserId: " + toUserId + " FromUserId: " + fromUserId + " FromUserName: " + fromUserName + " TimeStamp: " + timeStamp + " TextMessage: " + textMessage + " mMessageType: " + messageType + " FileUrl: " + fileUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return  true;
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // MessageEvent.
        if (o == null || getClass() != o.getClass()) return  false;

        MessageEvent event = (MessageEvent) o;

        // Calls equals on this object's toUserId, fromUserId and timeStamp, which therefore must
        // be non-null; a null on the other side just yields false. Example: user 5 to user 7 at
        // timeStamp 1000 with the same type match even when textMessage differs.
        if(!toUserId.equals(event.toUserId)) return false;
        if(!fromUserId.equals(event.fromUserId)) return false;
        if(!timeStamp.equals(event.timeStamp)) return false;
        // Reference comparison of the two messageType values.
        if(messageType != event.messageType) return false;
        return true;
    }

    /**
     * Built from the fields equals compares, which must be non-null here. Example: all-zero hashes
     * give 0.
     */
    @Override
    public int hashCode() {
        int result = toUserId.hashCode();
        result = 31 * result + fromUserId.hashCode();
        result = 31 * result + timeStamp.hashCode();
        result = 31 * result + messageType.hashCode();
        return result;
    }
}
