/*
 * Carries one test attempt, with its marks, timings, per-question results, uploaded images and
 * question categories, between JSON and Android components. Gson annotations tie each field to a
 * JSON key. writeToParcel and the Parcel constructor form a second encoding that depends purely on
 * call order: both must touch the same fields in the same sequence, and a field added to one must
 * go at the same position in the other. Nested lists are encoded through the CREATOR of
 * TestQuestionParcel, TestUploadImageParcel and QuestionCategoryParcel. Equality and hashing use
 * attemptId and testId alone.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TestAttemptParcel implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an attempt from the stream written by
     * writeToParcel, and newArray when it needs a typed array of attempts.
     */
    public static final Parcelable.Creator<TestAttemptParcel> CREATOR = new Parcelable
            .Creator<TestAttemptParcel>() {
        @Override
        public TestAttemptParcel createFromParcel(Parcel source) {
            return new TestAttemptParcel(source);
        }

        @Override
        public TestAttemptParcel[] newArray(int size) {
            return new TestAttemptParcel[size];
        }
    };
    /**
     * Read from and written to the JSON key "id", not a key matching the field name.
     */
    @Expose
    @SerializedName("id")
    private String attemptId;
    @Expose
    @SerializedName("contentInfoId")
    private String testId;
    @Expose
    @SerializedName("creationTime")
    private Long creationTime;
    @Expose
    @SerializedName("totalMarks")
    private Float totalMarks;
    /**
     * Serialized under the key exactly as spelled here, which differs from the field name; editing
     * the string changes which JSON key is matched.
     */
    @Expose
    @SerializedName("marksAcheived")
    private Float marksAchieved;
    /**
     * Starts at -1 for objects built with the no-argument constructor; the Parcel constructor
     * replaces it with the written value, which can be null.
     */
    @Expose
    @SerializedName("timeTakenByStudent")
    private Long timeTakenByStudent = -1l;
    @Expose
    @SerializedName("startTime")
    private Long startTime;
    @Expose
    @SerializedName("resultEntries")
    private ArrayList<TestQuestionParcel> questions;
    @Expose
    @SerializedName("attemptRemarks")
    private String remarks;
    @Expose
    @SerializedName("attemptState")
    private String attemptState;

    @Expose
    @SerializedName("categories")
    private List<QuestionCategoryParcel> categories = null;

    public TestAttemptParcel() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Each readValue gives back the
     * boxed number or null, and each createTypedArrayList gives null when a null list was written.
     */
    protected TestAttemptParcel(Parcel in) {
        this.attemptId = in.readString();
        this.testId = in.readString();
        this.creationTime = (Long) in.readValue(Long.class.getClassLoader());
        this.totalMarks = (Float) in.readValue(Float.class.getClassLoader());
        this.marksAchieved = (Float) in.readValue(Float.class.getClassLoader());
        this.timeTakenByStudent = (Long) in.readValue(Long.class.getClassLoader());
        this.questions = in.createTypedArrayList(TestQuestionParcel.CREATOR);
        // Image details sit between the questions and the start time in the stream, matching
        // writeToParcel rather than field declaration order.
        this.imageDetails = in.createTypedArrayList(TestUploadImageParcel.CREATOR);
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.remarks = in.readString();
        this.attemptState = in.readString();
        this.categories = in.createTypedArrayList(QuestionCategoryParcel.CREATOR);
    }

    public String getAttemptState() {
        return attemptState;
    }

    public void setAttemptState(String attemptState) {
        this.attemptState = attemptState;
    }

    public String getAttemptId() {
        return attemptId;
    }

    public void setAttemptId(String attemptId) {
        this.attemptId = attemptId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Float getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(Float totalMarks) {
        this.totalMarks = totalMarks;
    }

    public Float getMarksAchieved() {
        return marksAchieved;
    }

    public void setMarksAchieved(Float marksAchieved) {
        this.marksAchieved = marksAchieved;
    }

    public Long getTimeTakenByStudent() {
        return timeTakenByStudent;
    }

    public void setTimeTakenByStudent(Long timeTakenByStudent) {
        this.timeTakenByStudent = timeTakenByStudent;
    }

    public ArrayList<TestQuestionParcel> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<TestQuestionParcel> questions) {
        this.questions = questions;
    }

    public ArrayList<TestUploadImageParcel> getImageDetails() {
        return imageDetails;
    }

    public void setImageDetails(ArrayList<TestUploadImageParcel> imageDetails) {
        this.imageDetails = imageDetails;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Declared below the accessors, but its position in the Parcel stream is fixed by
     * writeToParcel and the constructor, not by where it sits in the class.
     */
    @Expose
    @SerializedName("imageDetails")
    private ArrayList<TestUploadImageParcel> imageDetails;

    public List<QuestionCategoryParcel> getCategories() {
        return categories;
    }

    public void setCategories(List<QuestionCategoryParcel> categories) {
        this.categories = categories;
    }

    /**
     * Leaves out attemptState and categories, so two attempts differing only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "TestAttemptParcel{" + "attemptId='" + attemptId + '\'' + ", testId='" + testId
                + '\'' + ", creationTime=" + creationTime + ", totalMarks=" + totalMarks
                + ", marksAchieved=" + marksAchieved + ", timeTakenByStudent='"
                + timeTakenByStudent + '\'' + ", questions=" + questions + ", imageDetails="
                + imageDetails + ", startTime=" + startTime + ", remarks=" + remarks + '}';
    }

    /**
     * Compares attemptId and testId only, so marks, questions and images do not affect equality;
     * this object's attemptId and testId must be non-null or the call throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TestAttemptParcel that = (TestAttemptParcel) o;

        return attemptId.equals(that.attemptId) && testId.equals(that.testId);
    }

    /**
     * Hashes the same two ids used by equals, so equal attempts hash alike; with attemptId "a"
     * (hash 97) and testId "b" (hash 98) the result is 31 * 97 + 98 = 3105.
     */
    @Override
    public int hashCode() {
        int result = attemptId.hashCode();
        result = 31 * result + testId.hashCode();
        return result;
    }

    /**
     * No file descriptors are written, so the returned flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of writes here is the stream format; the Parcel constructor must read it back
     * in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attemptId);
        dest.writeString(this.testId);
        // writeValue is used for the boxed Long and Float fields so a null is written and read
        // back as null instead of failing on unboxing.
        dest.writeValue(this.creationTime);
        dest.writeValue(this.totalMarks);
        dest.writeValue(this.marksAchieved);
        dest.writeValue(this.timeTakenByStudent);
        dest.writeTypedList(this.questions);
        dest.writeTypedList(this.imageDetails);
        dest.writeValue(this.startTime);
        dest.writeString(this.remarks);
        dest.writeString(this.attemptState);
        dest.writeTypedList(this.categories);
    }
}
