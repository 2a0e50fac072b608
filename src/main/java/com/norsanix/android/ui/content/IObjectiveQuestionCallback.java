/*
 * Reports which option was chosen for an objective question, with both given by id.
 */
package com.norsanix.android.ui.content;

public interface IObjectiveQuestionCallback {
    void onAnswerSelected(String questionId, String selectedOptionId);
}
