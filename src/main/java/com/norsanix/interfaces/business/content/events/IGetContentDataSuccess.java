/*
 * Bundles what a content-data load yields: the attempt's data, its answer files and its questions,
 * the same types that IContentManager.startEvaluation takes.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.util.List;

public interface IGetContentDataSuccess {

    public TestAttemptData getAttemptData();

    public List<TestAnswerFile> getAnswerFiles();

    public List<TestQuestion> getQuestions();
}
