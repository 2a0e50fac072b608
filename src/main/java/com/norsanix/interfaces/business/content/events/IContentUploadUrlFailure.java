/*
 * Exposes the list of answer images tied to an upload-URL failure.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

import java.util.List;

public interface IContentUploadUrlFailure {

     List<TestAnswerFile> getImages();


}
