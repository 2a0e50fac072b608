/*
 * Holds the title and text of one InstaLearn notification; without equals or hashCode overrides,
 * instances compare by identity.
 */
package com.norsanix.Utilities.notification;

public class NotificationMessage {

	private String title;
	private String message;
	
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
}
