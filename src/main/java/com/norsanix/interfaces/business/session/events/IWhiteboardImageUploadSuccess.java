/*
 * Carries just the identifier of the upload that finished.
 */
package com.norsanix.interfaces.business.session.events;

public interface IWhiteboardImageUploadSuccess {
	
	public String getIdentifier();
}
