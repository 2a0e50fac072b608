package com.norsanix.android.translation.content;

import android.content.Context;
import android.content.Intent;

/**
 * The public interface IContentTranslation.
 * 
 * @see IContentTranslation
 */
public interface IContentTranslation {

    /**
     * Init.
     *
     * @param context
     *            the context
     */
    void init(Context context);

    /**
     * Gets the content.
     *
     * @param context
     *            the context
     */
    void getContent(Intent context);

    /**
     * Gets the attemptDetail.
     *
     * @param context
     *            the context
     */
    void getAttemptDetail(Intent context);


    /**
     * Delete answer image.
     *
     * @param context the context
     */
    void deleteAnswerImage(Intent context);

    /**
     * Save question evaluation.
     *
     * @param context the context
     */
    void saveQuestionEval(Intent context);

    /**
     * Update question attempt.
     *
     * @param context the context
     */
    void updateQuestionAttempt(Intent context);

    /**
     * Add evaluation image.
     *
     * @param context the context
     */
    void addEvalImage(Intent context);

    /**
     * Update test view time.
     *
     * @param context the context
     */
    void updateTestViewTime(Intent context);

    /**
     * Upload answer image.
     *
     * @param context the context
     */
    void uploadAnswerImage(Intent context);

    /**
     * Get answer image.
     *
     * @param context the context
     */
    void getAnswerImage(Intent context);

    /**
     * Submit test.
     *
     * @param context the context
     */
    void submitTest(Intent context);

    /**
     * Start test.
     *
     * @param context the context
     */
    void startTest(Intent context);

    /**
     * Evaluate test.
     *
     * @param context the context
     */
    void evaluateTest(Intent context);

    /**
     * Start evaluation.
     *
     * @param context the context
     */
    void startEval(Intent context);
    /**
     * Delete content data.
     *
     * @param context the context
     */
    void deleteContentData(Intent context);
}
