/*
 * Plain mutable holder for a chat message, its user id and its timestamp, all of which stay null
 * until set because every field is an object type.
 */
package com.norsanix.interfaces.business.session.events;

public class SessionChatMessage {
	private String message;
	private Long userId;
	/**
	 * A boxed Long, so readers must handle null before unboxing.
	 */
	private Long timeStamp;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
