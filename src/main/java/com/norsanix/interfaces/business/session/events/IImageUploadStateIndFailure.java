package com.norsanix.interfaces.business.session.events;

/**
 * When failed to fetch repsonse
 *
 */
public interface IImageUploadStateIndFailure {
	/**
	 * Only the file name identifies which state indication failed.
	 */
	String getFileName();
}
