/*
 * Declares the content operations: paged, filtered and sorted listing, loading and starting tests,
 * saving answers and marks per question, uploading, fetching and deleting answer images, and
 * submitting tests and evaluations. Every method returns void, so a caller gets nothing back from
 * the call itself. Most calls take an attemptId string to tie the work to one attempt.
 */
package com.norsanix.interfaces.business.content;

import com.norsanix.Utilities.ContentConstants;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.util.ArrayList;
import java.util.List;

public interface IContentManager {


    /**
     * start and size give the offset and count of one page, the two lists and query narrow it, and
     * sortOrder is a plain string.
     */
    void getContentList(int start, int size, List<String> contentStatuses, List<String> contentTypes, String query, String sortOrder);

    void getContentData(String contentUrl, String attemptId);

    void startTest(String contentUrl);

    void saveQuestionAttempt(String questionId, String attemptId, ArrayList<String> optionsSelected, ContentConstants.QuestionAttemptState state);

    void uploadAnswerImage(List<TestAnswerFile> key, String attemptId);

    void getAnswerImages(String attemptId);

    void saveQuestionEvaluation(String key, String attemptId, Float marks, String comments, ContentConstants.QuestionAttemptState state);

    void deleteAnswerImage(String key, String url, String questionId, String attemptId);

    void submitTest(String questionId, String attemptId, String state);

    void updateTestViewedTime(String contentUrl);

    /**
     * Takes attempt data, questions and answer files of the same types that IGetContentDataSuccess
     * exposes.
     */
    void startEvaluation(String key, String attemptId, TestAttemptData attemptData, ArrayList<TestQuestion> questions, ArrayList<TestAnswerFile> answerFiles);

    void submitTestEvaluation(String questionId, String attemptId, String state);

    void deleteAttemptData(String contentUrl);

    void addEvaluatedImage(String url, String key, String data, String responseText, String s);

}
