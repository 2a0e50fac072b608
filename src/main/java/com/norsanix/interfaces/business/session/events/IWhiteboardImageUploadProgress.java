/*
 * Reports an int progress value tied to an upload identifier.
 */
package com.norsanix.interfaces.business.session.events;

public interface IWhiteboardImageUploadProgress {
	public int getProgress();
	String getIdentifier();
}
