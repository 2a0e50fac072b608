/*
 * Holds the per-question outcome of an attempt, in the form the results list of AttemptDetail
 * holds it: question id, marks given, attempt state, remarks, correctness and correct answers. As
 * in QuestionDetail, equality and hashing rest on questionId alone, but the getClass comparison
 * keeps the two classes from ever being equal to each other.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;

import java.util.ArrayList;

public class TestQuestionDetails {

    @SerializedName("questionId")
    @Expose
    private String questionId;
    @SerializedName("marksGiven")
    @Expose
    private Float marksGiven;
    /**
     * Gson fills this by matching the JSON string to one of the enum's constants; a string that
     * matches none leaves it null.
     */
    @SerializedName("questionAttemptState")
    @Expose
    private ContentConstants.QuestionAttemptState questionAttemptState;
    @SerializedName("questionRemarks")
    @Expose
    private String remarks;
    @SerializedName("correctness")
    @Expose
    private String correctness;
    /**
     * The JSON key is the singular correctAnswer, and the type is ArrayList, so callers of
     * setCorrectAnswers must pass one.
     */
    @SerializedName("correctAnswer")
    @Expose
    private ArrayList<String> correctAnswers = null;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public Float getMarksGiven() {
        return marksGiven;
    }

    public void setMarksGiven(Float marksGiven) {
        this.marksGiven = marksGiven;
    }

    public ContentConstants.QuestionAttemptState getQuestionAttemptState() {
        return questionAttemptState;
    }

    public void setQuestionAttemptState(ContentConstants.QuestionAttemptState questionAttemptState) {
        this.questionAttemptState = questionAttemptState;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCorrectness() {
        return correctness;
    }

    public void setCorrectness(String correctness) {
        this.correctness = correctness;
    }

    public ArrayList<String> getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(ArrayList<String> correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    @Override
    public String toString() {
        // Prints only id, marks, state and remarks; correctness and correctAnswers are left out,
        // and the enum prints through its own toString inside quotes.
        return "TestQuestionDetails{" +
                "questionId='" + questionId + '\'' +
                ", marksGiven=" + marksGiven +
                ", questionAttemptState='" + questionAttemptState + '\'' +
                ", remarks='" + remarks + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj )
            return true;
        if( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        TestQuestionDetails questionDetail = (TestQuestionDetails) obj;
        // questionId must be set before equals or hashCode is called, and must not change while
        // the object sits in a hash-based collection.
        return questionId.equals(questionDetail.questionId);
    }

    @Override
    public int hashCode() {
        return questionId.hashCode();
    }
}
