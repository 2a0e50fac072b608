/*
 * Pairs the file name with its fetched URL so callers can match them.
 */
package com.norsanix.interfaces.business.session.events;

public interface IImageUploadUrlFetchSuccess {
	
	public String getFileName();
	public String getUrl();
}
