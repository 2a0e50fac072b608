/*
 * Gives the file name and the BucketUploadObject that ISessionEngine.uploadImage accepts.
 */
package com.norsanix.interfaces.engine.session.events;

import com.norsanix.Utilities.fileupload.BucketUploadObject;

public interface IImageUploadInitSuccessEvent {
    
    String getFileName();
    
    BucketUploadObject getUploadObject();
}
