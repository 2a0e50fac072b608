/*
 * Exposes, through getKey, the one answer file a successful upload concerns.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

public interface IContentUploadSuccess {

    TestAnswerFile getKey();

}
