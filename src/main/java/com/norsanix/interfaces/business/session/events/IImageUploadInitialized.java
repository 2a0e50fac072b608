package com.norsanix.interfaces.business.session.events;

/**
 * When it gets initialized
 */
public interface IImageUploadInitialized {
	/**
	 * Identifier returned here also keys later upload progress, success and failure.
	 */
	public String getIdentifier();
}
