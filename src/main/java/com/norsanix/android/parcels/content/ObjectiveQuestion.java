/*
 * Models one objective question with its text, options, type, marks, the answers given and
 * correct, and its evaluation result, filled by Gson and carried between components as a
 * Parcelable. Nested ObjectiveOption items and the MarksParcel are written through their own
 * writeToParcel methods and rebuilt through their creators, in an order the Parcel constructor
 * mirrors field for field. Equality and hashing use only questionId. getWebQue builds a copy that
 * shares the source's lists and marks but carries a fixed id.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveQuestion implements Parcelable {

    public static final Parcelable.Creator<ObjectiveQuestion> CREATOR =
            new Parcelable.Creator<ObjectiveQuestion>() {
                @Override
                public ObjectiveQuestion createFromParcel(Parcel parcel) {
                    return new ObjectiveQuestion(parcel);
                }

                @Override
                public ObjectiveQuestion[] newArray(int i) {
                    return new ObjectiveQuestion[i];
                }
            };
    @SerializedName("questionId")
    @Expose
    String questionId;
    @SerializedName("questionText")
    @Expose
    String questionText;
    @SerializedName("questionIndex")
    @Expose
    int questionIndex;
    /**
     * Package-private like questionId, questionText, questionIndex and questionType, so
     * same-package code can assign them directly, as getWebQue does.
     */
    @SerializedName("options")
    @Expose
    List<ObjectiveOption> options;
    @SerializedName("questionType")
    @Expose
    ContentConstants.QuestionType questionType;
    @SerializedName("marks")
    @Expose
    private MarksParcel marks;
    @SerializedName("answerGiven")
    @Expose
    private ArrayList<String> answerGiven = null;
    @SerializedName("correctAnswer")
    @Expose
    private ArrayList<String> correctAnswers = null;
    @SerializedName("correctness")
    @Expose
    private String correctness;
    @SerializedName("marksGiven")
    @Expose
    private Float marksGiven;

    /**
     * Defaults to NOT_EVALUATED when Gson finds no key, because the no-arg constructor runs this
     * initializer; an explicit JSON null still leaves it null.
     */
    @SerializedName("questionAttemptState")
    @Expose
    private ContentConstants.QuestionAttemptState questionAttemptState = ContentConstants.QuestionAttemptState.NOT_EVALUATED;

    /**
     * Not exposed to Gson and not written to the parcel, so it always reads back as false after
     * unparceling; it survives only in getWebQue's copy.
     */
    private boolean isSelected = false;

    public ObjectiveQuestion() {
    }

    /**
     * The read order below must match writeToParcel exactly, including the nested option list and
     * marks in their positions.
     */
    protected ObjectiveQuestion(Parcel parcel) {
        this.questionId = parcel.readString();
        this.questionText = parcel.readString();
        this.questionIndex = parcel.readInt();
        // createTypedArrayList rebuilds each option through ObjectiveOption.CREATOR and returns
        // null when a null list was written, so an absent options list stays null.
        this.options = parcel.createTypedArrayList(ObjectiveOption.CREATOR);
        int tmpQuestionType = parcel.readInt();
        // -1 means a null question type; any other value indexes values(), so the enum's
        // declaration order must match at write and read time.
        this.questionType = tmpQuestionType == -1 ? null : ContentConstants.QuestionType.values()[tmpQuestionType];
        this.marks = parcel.readParcelable(MarksParcel.class.getClassLoader());
        // Both answer lists come back as new ArrayLists, or null when null was written.
        this.answerGiven = parcel.createStringArrayList();
        this.correctAnswers = parcel.createStringArrayList();
        this.correctness = parcel.readString();
        this.marksGiven = (Float) parcel.readValue(Float.class.getClassLoader());

        // A null attempt state was written as -1 and is restored as null here, not reset to the
        // NOT_EVALUATED default.
        int tmpAttemptState = parcel.readInt();
        this.questionAttemptState = tmpAttemptState == -1 ? null : ContentConstants.QuestionAttemptState.values()[tmpAttemptState];
    }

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

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public List<ObjectiveOption> getOptions() {
        return options;
    }

    public void setOptions(List<ObjectiveOption> options) {
        this.options = options;
    }

    public ContentConstants.QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(ContentConstants.QuestionType questionType) {
        this.questionType = questionType;
    }

    public MarksParcel getMarks() {
        return marks;
    }

    public void setMarks(MarksParcel marks) {
        this.marks = marks;
    }

    public ArrayList<String> getAnswerGiven() {
        return answerGiven;
    }

    public void setAnswerGiven(ArrayList<String> answerGiven) {
        this.answerGiven = answerGiven;
    }

    public ArrayList<String> getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(ArrayList<String> correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public String getCorrectness() {
        return correctness;
    }

    public void setCorrectness(String correctness) {
        this.correctness = correctness;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // getClass rather than instanceof, so a subclass instance never equals an
        // ObjectiveQuestion even with the same id.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ObjectiveQuestion question = (ObjectiveQuestion) object;

        // Compares only questionId, which must be non-null on this object; hashCode relies on the
        // same id.
        return questionId.equals(question.questionId);
    }

    @Override
    public int hashCode() {
        return questionId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.questionId);
        parcel.writeString(this.questionText);
        parcel.writeInt(this.questionIndex);
        // writeTypedList calls each option's writeToParcel in list order and writes a null marker
        // for a null list.
        parcel.writeTypedList(this.options);
        parcel.writeInt(this.questionType == null ? -1 : this.questionType.ordinal());
        // writeParcelable records MarksParcel's class name before its contents and accepts null;
        // the constructor reads it back with MarksParcel's class loader.
        parcel.writeParcelable(this.marks, i);
        parcel.writeStringList(this.answerGiven);
        parcel.writeStringList(this.correctAnswers);
        parcel.writeString(this.correctness);
        parcel.writeValue(this.marksGiven);
        // Same -1 sentinel for a null attempt state, otherwise its ordinal.
        parcel.writeInt(this.questionAttemptState != null ? questionAttemptState.ordinal() : -1);
    }

    @Override
    public String toString() {
        return "ObjectiveQuestion{" +
                "questionId='" + questionId + '\'' +
                ", questionText='" + questionText + '\'' +
                ", questionIndex=" + questionIndex +
                ", options=" + options +
                ", questionType=" + questionType +
                ", marks=" + marks +
                ", answerGiven=" + answerGiven +
                ", correctAnswers=" + correctAnswers +
                ", correctness='" + correctness + '\'' +
                ", marksGiven=" + marksGiven +
                ", questionAttemptState=" + questionAttemptState +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Shallow copy: options, marks and both answer lists are the same objects as the source's, so
     * changing one question's lists also changes the other's. Every copy gets the same fixed id,
     * so copies all equal and hash alike, yet none equals its source unless the source has that id
     * too.
     */
    public static ObjectiveQuestion getWebQue(ObjectiveQuestion question) {

        ObjectiveQuestion webQue = new ObjectiveQuestion();

        webQue.questionId = "12345";
        webQue.questionText = question.questionText;
        webQue.questionIndex = question.questionIndex;
        webQue.options = question.options;
        webQue.questionType = question.questionType;
        webQue.marks = question.marks;
        webQue.answerGiven = question.answerGiven;
        webQue.correctAnswers = question.correctAnswers;
        webQue.correctness = question.correctness;
        webQue.marksGiven = question.marksGiven;
        webQue.questionAttemptState = question.questionAttemptState;
        webQue.isSelected = question.isSelected;

        return webQue;
    }
}
