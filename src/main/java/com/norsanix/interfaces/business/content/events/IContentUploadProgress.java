/*
 * Pairs one answer file with an integer progress value for upload updates.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

public interface IContentUploadProgress {

    TestAnswerFile getKey();
    int getProgress();

}
