/*
 * Names only the file whose URL fetch failed, with no error reason.
 */
package com.norsanix.interfaces.business.session.events;

/**
 * When fetch failed
 *
 */
public interface IImageUploadUrlFetchFailure {
	public String getFileName();
}
