/*
 * Holds the result of one question within a test attempt. Its id, evaluation state, marks given,
 * remarks, correctness and correct answers map to JSON keys. testId, attemptId, question number
 * and maximum marks have no JSON annotation; they are set through setters and carried only by the
 * Parcel encoding. writeToParcel and the Parcel constructor must handle fields in the same order,
 * and the evaluation state travels as its enum ordinal. Equality and hashing rest on questionId,
 * testId and attemptId.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;

import java.util.ArrayList;

public class TestQuestionParcel implements Parcelable {

    public static final Parcelable.Creator<TestQuestionParcel> CREATOR = new Parcelable
            .Creator<TestQuestionParcel>() {
        @Override
        public TestQuestionParcel createFromParcel(Parcel source) {
            return new TestQuestionParcel(source);
        }

        @Override
        public TestQuestionParcel[] newArray(int size) {
            return new TestQuestionParcel[size];
        }
    };
    @Expose
    @SerializedName("questionId")
    private String questionId;
    /**
     * testId and attemptId, together with questionId, feed equals and hashCode, so they must be
     * set before the object is compared or put in a hashed collection.
     */
    private String testId;
    private String attemptId;
    private int questionNum;
    private Float maxMarks;
    /**
     * New objects from the no-argument constructor start as NOT_EVALUATED; an object read from a
     * Parcel can instead hold null when -1 was written.
     */
    @Expose
    @SerializedName("questionAttemptState")
    private ContentConstants.QuestionAttemptState questionAttemptState = ContentConstants
            .QuestionAttemptState.NOT_EVALUATED;
    @Expose
    @SerializedName("marksGiven")
    private Float marksGiven;
    @Expose
    @SerializedName("questionRemarks")
    private String remarks;

    @Expose
    @SerializedName("correctness")
    private String correctness;

    @Expose
    @SerializedName("correctAnswer")
    private ArrayList<String> correctAnswers = null;

    public TestQuestionParcel() {
    }

    /**
     * Mirrors the write order in writeToParcel field for field; reading out of order would shift
     * every later value.
     */
    protected TestQuestionParcel(Parcel in) {
        this.questionId = in.readString();
        this.testId = in.readString();
        this.attemptId = in.readString();
        this.questionNum = in.readInt();
        this.maxMarks = (Float) in.readValue(Float.class.getClassLoader());
        // The state arrives as its ordinal, with -1 standing for null; for example 0 picks the
        // first constant of QuestionAttemptState. Writer and reader must share the same constant
        // order.
        int tmpQuestionAttemptState = in.readInt();
        this.questionAttemptState = tmpQuestionAttemptState == -1 ? null : ContentConstants
                .QuestionAttemptState.values()[tmpQuestionAttemptState];
        this.marksGiven = (Float) in.readValue(Float.class.getClassLoader());
        this.remarks = in.readString();
        this.correctness=in.readString();
        // Gives null when a null list was written, otherwise a new list of the strings.
        this.correctAnswers = in.createStringArrayList();
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public Float getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(Float maxMarks) {
        this.maxMarks = maxMarks;
    }

    public ContentConstants.QuestionAttemptState getQuestionAttemptState() {
        return questionAttemptState;
    }

    public void setQuestionAttemptState(ContentConstants.QuestionAttemptState
            questionAttemptState) {
        this.questionAttemptState = questionAttemptState;
    }

    public Float getMarksGiven() {
        return marksGiven;
    }

    public void setMarksGiven(Float marksGiven) {
        this.marksGiven = marksGiven;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAttemptId() {
        return attemptId;
    }

    public void setAttemptId(String attemptId) {
        this.attemptId = attemptId;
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
        return "TestQuestionParcel{" + "questionId='" + questionId + '\'' + ", testId='" + testId
                + '\'' + ", attemptId='" + attemptId + '\'' + ", questionNum=" + questionNum
                + ", maxMarks=" + maxMarks + ", questionAttemptState=" + questionAttemptState
                + ", marksGiven=" + marksGiven + ", remarks='" + remarks + '\''+", correctness='" + correctness + '\''+", correctAnswers=" + correctAnswers + '}';
    }

    /**
     * Equal when questionId, testId and attemptId all match; each of the three must be non-null on
     * this object, or the call throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TestQuestionParcel that = (TestQuestionParcel) o;

        if (!questionId.equals(that.questionId))
            return false;
        if (!testId.equals(that.testId))
            return false;
        return attemptId.equals(that.attemptId);

    }

    /**
     * Combines the same three ids as equals, multiplying the running value by 31 before adding
     * each next hash, so equal questions hash alike.
     */
    @Override
    public int hashCode() {
        int result = questionId.hashCode();
        result = 31 * result + testId.hashCode();
        result = 31 * result + attemptId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.questionId);
        dest.writeString(this.testId);
        dest.writeString(this.attemptId);
        dest.writeInt(this.questionNum);
        dest.writeValue(this.maxMarks);
        // Writes the enum ordinal, or -1 for null, so the constructor can map it back through
        // values().
        dest.writeInt(this.questionAttemptState == null ? -1 : this.questionAttemptState
                .ordinal());
        // writeValue keeps a null Float distinguishable from a number.
        dest.writeValue(this.marksGiven);
        dest.writeString(this.remarks);
        dest.writeString(this.correctness);
        dest.writeStringList(this.correctAnswers);
    }
}
