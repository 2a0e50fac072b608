/*
 * Exposes, through getKey, the one answer file an upload-failure event concerns.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

public interface IContentUploadFailure {

     TestAnswerFile getKey();


}
