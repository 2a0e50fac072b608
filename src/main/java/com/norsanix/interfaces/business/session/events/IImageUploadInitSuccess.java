package com.norsanix.interfaces.business.session.events;

import com.norsanix.Utilities.fileupload.BucketUploadObject;

/**
 * When it gets success reponse 
 *
 */

public interface IImageUploadInitSuccess {
	/**
	 * The file name returned beside the object links it to its upload.
	 */
	BucketUploadObject getUploadObject();
	String getFileName();

}
