/*
 * Carries one incoming chat message for NotificationUtility, whose duplicate check relies on the
 * equals and hashCode defined here.
 */
package com.norsanix.Utilities.notification;

import com.norsanix.Utilities.ChatConstants;

public class ChatNotificationMessage {

	private String title;
	private String message;
	private Long senderId;
	private Long senderTime;
	private ChatConstants.ChatMessageType messageType;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public Long getSenderId() {
		return senderId;
	}
	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}
	public Long getSenderTime() {
		return senderTime;
	}
	public void setSenderTime(Long senderTime) {
		this.senderTime = senderTime;
	}
	public ChatConstants.ChatMessageType getMessageType() {
		return messageType;
	}
	public void setMessageType(ChatConstants.ChatMessageType messageType) {
		this.messageType = messageType;
	}
	
	/**
	 * Two messages are equal when sender id, sender time and message type all match; title and
	 * message text are ignored, so one sender's message of one type at one time counts once. All
	 * three fields must be set, since senderId and senderTime are dereferenced.
	 */
	@Override
	public boolean equals(Object obj) {

		// self check
		if (this == obj) {
			return true;
		}
		// null and class check
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// cast
		ChatNotificationMessage parcelable = (ChatNotificationMessage)obj;
		// field comparison
		return senderId.equals(parcelable.senderId) && senderTime.equals(parcelable.senderTime)
		        && messageType == parcelable.messageType;
	}

	/**
	 * Combines the same three fields as equals with multiplier 31, so equal objects get equal
	 * hashes; a null field among them throws NullPointerException.
	 */
	@Override
	public int hashCode() {

		int hash = senderId.hashCode();
		hash = 31 * hash + senderTime.hashCode();
		hash = 31 * hash + messageType.hashCode();

		return hash;
	}
}
