/*
 * Exposes, as a list, the answer image files found for one attempt.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

import java.util.List;

public interface IGetAttemptAnswerImages {

    public List<TestAnswerFile> getAnswerImages();

}
