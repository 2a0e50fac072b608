/*
 * Describes one question as Gson maps it from JSON: its id, text, type, marks, index, the options
 * offered and the answers given. Equality and hashing use only questionId, so two objects with the
 * same id count as the same question in sets and maps even when their text, options or answers
 * differ.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuestionDetail {

    @SerializedName("questionId")
    @Expose
    private String questionId;
    @SerializedName("questionText")
    @Expose
    private String questionText;
    @SerializedName("questionType")
    @Expose
    private String questionType;
    @SerializedName("marks")
    @Expose
    private MarkDetails marks;
    @SerializedName("questionIndex")
    @Expose
    private Integer questionIndex;
    @SerializedName("options")
    @Expose
    private List<OptionDetail> options = null;
    /**
     * Declared as ArrayList rather than List, so Gson builds an ArrayList and callers of
     * setAnswerGiven must pass one.
     */
    @SerializedName("answerGiven")
    @Expose
    private ArrayList<String> answerGiven = null;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<OptionDetail> getOptions() {
        return options;
    }

    public void setOptions(List<OptionDetail> options) {
        this.options = options;
    }

    public ArrayList<String> getAnswerGiven() {
        return answerGiven;
    }

    public void setAnswerGiven(ArrayList<String> answerGiven) {
        this.answerGiven = answerGiven;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public MarkDetails getMarks() {
        return marks;
    }

    public void setMarks(MarkDetails marks) {
        this.marks = marks;
    }

    public Integer getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(Integer questionIndex) {
        this.questionIndex = questionIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj )
            return true;
        // The getClass comparison means an instance of a subclass, or of TestQuestionDetails,
        // never equals a QuestionDetail.
        if( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        QuestionDetail questionDetail = (QuestionDetail) obj;
        // questionId must be non-null here, because it is dereferenced directly.
        return questionId.equals(questionDetail.questionId);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal ids give equal hashes; changing questionId while the object is
        // in a HashSet or is a HashMap key leaves it in the wrong bucket.
        return questionId.hashCode();
    }
}
