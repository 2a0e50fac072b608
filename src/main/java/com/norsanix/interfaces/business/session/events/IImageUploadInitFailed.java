package com.norsanix.interfaces.business.session.events;

/**
 * When failed to fetch initialize image upload state
 *
 */
public interface IImageUploadInitFailed {
	/**
	 * Only the file name identifies which upload failed to start.
	 */
	String getFileName();
}
