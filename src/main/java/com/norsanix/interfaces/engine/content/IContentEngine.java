/*
 * Declares the operations a content engine offers: setting the user, listing and loading content,
 * fetching upload URLs, starting and submitting tests, recording a viewed time, and onStart and
 * onStop hooks.
 */
package com.norsanix.interfaces.engine.content;

import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;

import java.util.List;

/**
 * Every method returns void, so no result comes back through these calls.
 */
public interface IContentEngine {
    void setUserDetails(Long userId, String userName);
    void getContentList(int start, int size, List<String> types, List<String> grades, String sort, String order);
    void getContentData(String batchId, String type, boolean fetchQuestions);
    void fetchUploadUrl(String filePath, List<TestAnswerFile> fileList, boolean isOriginal);
    void startTest(String infoId);
    void submitTest(TestAttemptData data, List<TestAnswerFile> fileList, String apiPath);
    void submitTestEval(TestAttemptData data, List<TestAnswerFile> fileList);
    void updateTestViewedTime(String testId);
    void onStart();
    void onStop();
}
