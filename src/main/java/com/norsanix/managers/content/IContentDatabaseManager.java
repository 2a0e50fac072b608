/*
 * Persistence contract for test attempts: the attempt with its questions, per-question answers and
 * attempt state, and answer files with their upload status, progress and storage key names.
 * Attempts are addressed by attempt id and files by name or attempt id. Every method except
 * clearAnswerFiles declares PersistenceException, so callers must handle storage failure.
 * TestEvaluationSubmitTask calls these methods from the resource thread.
 */
package com.norsanix.managers.content;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.interfaces.engine.content.ContentFileInfo;
import com.norsanix.managers.PersistenceException;
import com.norsanix.managers.content.entity.TestAnswerFile;
import com.norsanix.managers.content.entity.TestAttemptData;
import com.norsanix.managers.content.entity.TestQuestion;

import java.util.ArrayList;
import java.util.List;

public interface IContentDatabaseManager {

    void saveAttempt(TestAttemptData attemptData, List<TestQuestion> questions, List<TestAnswerFile> fileList)  throws PersistenceException;

    void addAnswerFiles(String attemptId, List<TestAnswerFile> answerFiles)  throws PersistenceException;

    void clearAnswerFiles();

    /**
     * TestEvaluationSubmitTask passes FAILED with 0, SUCCESS with 100, and ACTIVE with the
     * reported percentage.
     */
    void updateFileUploadStatus(String name, AppConstants.FileUploadStatus status, int progress)  throws PersistenceException;

    void updateEvaluatedKeyName(String name, String evaluatedKeyName)  throws PersistenceException;

    void saveAnswer(String attemptId, String questionId, Float score, String answer, ContentConstants.QuestionAttemptState state)  throws PersistenceException;

    TestAttemptData getTestAttempt(String attemptId) throws PersistenceException;

    /**
     * TestEvaluationSubmitTask uses this method to get the attempt whose image details list the
     * answer files to upload.
     */
    TestAttemptData loadTestAttempt(String attemptId) throws PersistenceException;

    void updateQuestionAttempt(String attemptId, String questionId, String type, String lastAttemptId, String questionAttemptData)  throws PersistenceException;

    void updateQuestionAnswer(String attemptId, String questionId, ArrayList<String> answers, ContentConstants.QuestionAttemptState state)  throws PersistenceException;

    /**
     * TestEvaluationSubmitTask writes files back after filling in their upload URLs, key names and
     * content types, or after marking them FAILED.
     */
    void updateAnswerFiles(List<TestAnswerFile> answerFiles)  throws PersistenceException;

    List<TestAnswerFile> createAnswerFiles(String attemptId, List<ContentFileInfo> fileInfoList, boolean isEvaluation, AppConstants.FileUploadStatus status)  throws PersistenceException;

    void updateAnswerKey(String attemptId, String keyName)  throws PersistenceException;

    void updateAttemptAnswerFiles(String attemptId, List<TestAnswerFile> answerFiles)  throws PersistenceException;

    List<TestAnswerFile> loadAnswerFiles(String attemptId, List<String> fileTypeList, boolean includeCaptureFiles, AppConstants.FileUploadStatus status)  throws PersistenceException;

    void updateAnswerFileStatus(List<TestAnswerFile> answerFiles)  throws PersistenceException;

    void clearAllAttempts()  throws PersistenceException;

    void deleteAnswerFiles(String attemptId)  throws PersistenceException;

    void deleteAnswerFile(String attemptId, String fileName)  throws PersistenceException;

    List<TestAnswerFile> getAnswerFiles(String attemptId)  throws PersistenceException;

    void purgeCache() throws PersistenceException;

    List<TestAnswerFile> getEvaluatedFiles(String attemptId) throws PersistenceException;
}
