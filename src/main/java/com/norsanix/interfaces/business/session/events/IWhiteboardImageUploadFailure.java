/*
 * Identifies the failed upload only by an identifier string.
 */
package com.norsanix.interfaces.business.session.events;

public interface IWhiteboardImageUploadFailure {
	public String getIdentifier();
}
