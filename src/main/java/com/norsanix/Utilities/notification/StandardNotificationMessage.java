/*
 * Holds one standard notification whose identity is its entity id alone, which NotificationUtility
 * uses to skip repeats.
 */
package com.norsanix.Utilities.notification;

public class StandardNotificationMessage {
	
	private String entityId;
	private String title;
	private String message;
	
	public String getEntityId() {
		return entityId;
	}
	
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	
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
	
	/**
	 * Title and message are ignored, so two entries with one entity id are equal even when their
	 * text differs; entityId must be non-null here and in hashCode.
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
		StandardNotificationMessage parcelable = (StandardNotificationMessage)obj;
		// field comparison
		return entityId.equals(parcelable.entityId);
	}

	@Override
	public int hashCode() {

		return entityId.hashCode();
	}
}
