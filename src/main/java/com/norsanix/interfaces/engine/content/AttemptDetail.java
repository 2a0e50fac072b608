/*
 * Holds one test attempt as Gson maps it from JSON: identifiers, state, marks, timing values,
 * per-question results, answer images and the questions grouped by category. Several JSON keys
 * differ from the Java names: id fills attemptId, contentInfoId fills testId, resultEntries fills
 * results and attemptRemarks fills remarks. Gson builds the nested lists of TestQuestionDetails,
 * TestAnswerImageDetail and QuestionCategoryDetail from the matching arrays. The accessors only
 * read and write the fields, with no checks and no copying of lists.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttemptDetail {

    @SerializedName("id")
    @Expose
    private String attemptId;
    @SerializedName("contentInfoId")
    @Expose
    private String testId;
    /**
     * The time values are boxed Long, so a key absent from the JSON leaves null rather than zero,
     * and callers must check for null before unboxing.
     */
    @SerializedName("creationTime")
    @Expose
    private Long creationTime;
    @SerializedName("evaluatedViewTime")
    @Expose
    private Long evaluatedViewTime;
    @SerializedName("evaluatedTime")
    @Expose
    private Long evaluatedTime;
    @SerializedName("reportViewed")
    @Expose
    private Long reportViewed;
    @SerializedName("attemptState")
    @Expose
    private String attemptState;
    @SerializedName("totalMarks")
    @Expose
    private Float totalMarks;
    /**
     * The JSON key is spelled marksAcheived and must match the payload exactly; renaming the Java
     * field is harmless, but changing the key string would leave marksAchieved null.
     */
    @SerializedName("marksAcheived")
    @Expose
    private Float marksAchieved;
    @SerializedName("timeTakenByStudent")
    @Expose
    private Long timeTakenByStudent;
    /**
     * Entries here compare by question id only, and getClass comparison means they are never equal
     * to a QuestionDetail, so matching results to questions has to compare ids.
     */
    @SerializedName("resultEntries")
    @Expose
    private List<TestQuestionDetails> results = null;
    @SerializedName("imageDetails")
    @Expose
    private List<TestAnswerImageDetail> imageDetails = null;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("attemptRemarks")
    @Expose
    private String remarks;

    public List<QuestionCategoryDetail> getCategories() {
        return categories;
    }

    public void setCategories(List<QuestionCategoryDetail> categories) {
        this.categories = categories;
    }

    /**
     * Declared after its accessors, which makes no difference to Gson; the null initializer stays
     * when the JSON has no categories key.
     */
    @SerializedName("categories")
    @Expose
    private List<QuestionCategoryDetail> categories = null;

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

    public Long getEvaluatedViewTime() {
        return evaluatedViewTime;
    }

    public void setEvaluatedViewTime(Long evaluatedViewTime) {
        this.evaluatedViewTime = evaluatedViewTime;
    }

    public Long getEvaluatedTime() {
        return evaluatedTime;
    }

    public void setEvaluatedTime(Long evaluatedTime) {
        this.evaluatedTime = evaluatedTime;
    }

    public Long getReportViewed() {
        return reportViewed;
    }

    public void setReportViewed(Long reportViewed) {
        this.reportViewed = reportViewed;
    }

    public String getAttemptState() {
        return attemptState;
    }

    public void setAttemptState(String attemptState) {
        this.attemptState = attemptState;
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

    public List<TestQuestionDetails> getResults() {
        return results;
    }

    public void setResults(List<TestQuestionDetails> results) {
        this.results = results;
    }

    public List<TestAnswerImageDetail> getImageDetails() {
        return imageDetails;
    }

    public void setImageDetails(List<TestAnswerImageDetail> imageDetails) {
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

    @Override
    public String toString() {
        // Prints every field except categories; the lists print through their elements' own
        // toString.
        return "AttemptDetail{" +
                "attemptId='" + attemptId + '\'' +
                ", testId='" + testId + '\'' +
                ", creationTime=" + creationTime +
                ", evaluatedViewTime=" + evaluatedViewTime +
                ", evaluatedTime=" + evaluatedTime +
                ", reportViewed=" + reportViewed +
                ", attemptState='" + attemptState + '\'' +
                ", totalMarks=" + totalMarks +
                ", marksAchieved=" + marksAchieved +
                ", timeTakenByStudent='" + timeTakenByStudent + '\'' +
                ", results=" + results +
                ", imageDetails=" + imageDetails +
                ", startTime=" + startTime +
                ", remarks=" + remarks +
                '}';
    }
}
