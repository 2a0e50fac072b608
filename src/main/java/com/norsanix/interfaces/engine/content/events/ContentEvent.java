/*
 * Plain data holder for one content item linked to a student and a teacher, mapped to and from
 * JSON by Gson through the @SerializedName key on each field. Callers fill and read it only
 * through getters and setters, and no accessor depends on another. The one exception is
 * getContentState, which parses the stored string again on every call. Times are Long values,
 * while duration, marks and question counts stay strings that callers must parse themselves.
 */
package com.norsanix.interfaces.engine.content.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;

/**
 * The class has only the implicit no-argument constructor, so Gson builds instances through it and
 * the field initializers run before JSON values are applied. Any key missing from the JSON leaves
 * its default in place, for example 0L for attemptedTime.
 */
public class ContentEvent {

    /**
     * The JSON key is "id", not the field name, and getId and setId are the accessors for it.
     */
    @Expose
    @SerializedName("id")
    private String contentId;

    @Expose
    @SerializedName("creationTime")
    private Long creationTime;

    /**
     * Starts at 0L, so an object read from JSON without this key reports 0 rather than null.
     */
    @Expose
    @SerializedName("attemptedTime")
    private Long attemptedTime = 0L;

    /**
     * The JSON key is exactly "evaulatedTime", which differs from the field name, and a payload
     * using any other spelling leaves this field at 0L.
     */
    @Expose
    @SerializedName("evaulatedTime")
    private Long evaluatedTime = 0L;

    @Expose
    @SerializedName("lastUpdated")
    private Long lastUpdated;

    @Expose
    @SerializedName("studentId")
    private Long studentId;

    @Expose
    @SerializedName("studentFullName")
    private String studentFullName;

    @Expose
    @SerializedName("teacherId")
    private Long teacherId;

    @Expose
    @SerializedName("teacherFullName")
    private String teacherFullName;

    @Expose
    @SerializedName("contentTitle")
    private String contentTitle;

    @Expose
    @SerializedName("courseName")
    private String courseName;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("duration")
    private String duration;

    /**
     * Defaults to 0L, and getExpiryTime and setExpiryTime together keep callers from ever seeing
     * null.
     */
    @Expose
    @SerializedName("expiryTime")
    private Long expiryTime = 0L;

    @Expose
    @SerializedName("contentType")
    private String contentType;

    /**
     * Kept as a raw string so that any value survives deserialization, and getContentState turns
     * it into the enum on each read.
     */
    @Expose
    @SerializedName("contentState")
    private String contentState;

    /**
     * Stored under the JSON key "lmsType" and reached through getLmsType and setLmsType.
     */
    @Expose
    @SerializedName("lmsType")
    private String contentLmsType;

    @Expose
    @SerializedName("contentLink")
    private String contentLink;

    @Expose
    @SerializedName("studentActionLink")
    private String studentActionLink;

    @Expose
    @SerializedName("teacherActionLink")
    private String teacherActionLink;

    /**
     * Marks and question counts are strings as received, so no numeric check happens here.
     */
    @Expose
    @SerializedName("totalMarks")
    private String totalMarks;

    /**
     * The JSON key is "marksAcheived" exactly as written, so payloads must use that spelling.
     */
    @Expose
    @SerializedName("marksAcheived")
    private String marksAchieved;

    @Expose
    @SerializedName("noOfQuestions")
    private String noOfQuestions;

    @Expose
    @SerializedName("attemptId")
    private String attemptid;

    /**
     * Read and written through getTestType and setTestType rather than accessors named after the
     * field.
     */
    @Expose
    @SerializedName("contentInfoType")
    private String contentInfoType;

    public String getTestType() {
        return contentInfoType;
    }

    public void setTestType(String testType) {
        this.contentInfoType = testType;
    }

    public String getId() {
        return contentId;
    }

    public void setId(String contentId) {
        this.contentId = contentId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentFullName() {
        return studentFullName;
    }

    public void setStudentFullName(String studentFullName) {
        this.studentFullName = studentFullName;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherFullName() {
        return teacherFullName;
    }

    public void setTeacherFullName(String teacherFullName) {
        this.teacherFullName = teacherFullName;
    }


    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns 0L when the field is null, so callers get a non-null value even if deserialization
     * stored null.
     */
    public Long getExpiryTime() {
        return expiryTime == null ? 0L : expiryTime;
    }

    /**
     * A null argument is ignored and the previous value is kept, so setExpiryTime(5000L) followed
     * by setExpiryTime(null) leaves 5000.
     */
    public void setExpiryTime(Long expiryTime) {
        if (expiryTime != null) {
            this.expiryTime = expiryTime;
        }
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Looks up the enum by exact, case-sensitive name. A null string makes valueOf throw
     * NullPointerException and an unmatched name throws IllegalArgumentException. Both are
     * swallowed, so the method returns null and callers must null-check the result.
     */
    public ContentConstants.ContentStatus getContentState() {
        ContentConstants.ContentStatus status = null;
        try {
            status = ContentConstants.ContentStatus.valueOf(this.contentState);
        } catch (IllegalArgumentException | NullPointerException ex) {
        }
        return status;
    }

    public void setContentState(String contentState) {
        this.contentState = contentState;
    }


    public String getLmsType() {
        return contentLmsType;
    }

    public void setLmsType(String contentLmsType) {
        this.contentLmsType = contentLmsType;
    }


    public String getContentLink() {
        return contentLink;
    }

    public void setContentLink(String contentLink) {
        this.contentLink = contentLink;
    }


    public String getStudentActionLink() {
        return studentActionLink;
    }

    public void setStudentActionLink(String studentActionLink) {
        this.studentActionLink = studentActionLink;
    }

    public String getTeacherActionLink() {
        return teacherActionLink;
    }

    public void setTeacherActionLink(String teacherActionLink) {
        this.teacherActionLink = teacherActionLink;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getMarksAchieved() {
        return marksAchieved;
    }

    public void setMarksAchieved(String marksAchieved) {
        this.marksAchieved = marksAchieved;
    }

    public String getNoOfQuestions() {
        return noOfQuestions;
    }

    public void setNoOfQuestions(String noOfQuestions) {
        this.noOfQuestions = noOfQuestions;
    }

    public String getAttemptId() {
        return attemptid;
    }

    public void setAttemptId(String attemptId) {
        this.attemptid = attemptId;
    }

    public Long getAttemptedTime() {
        return attemptedTime;
    }

    /**
     * Unlike setExpiryTime, this accepts null and overwrites the 0L default.
     */
    public void setAttemptedTime(Long attemptedTime) {
        this.attemptedTime = attemptedTime;

    }

    public Long getEvaluatedTime() {
        return evaluatedTime;

    }

    /**
     * Also accepts null, replacing the 0L default with no guard.
     */
    public void setEvaluatedTime(Long evaluatedTime) {

        this.evaluatedTime = evaluatedTime;

    }

    /**
     * Reads fields directly rather than through getters, so a null expiryTime prints as null even
     * though getExpiryTime would return 0. The attempted and evaluated times are printed inside
     * quotes.
     */
    @Override
    public String toString(){

        return "ContentEvent{" +
        "contentId='" + contentId + '\'' +
        ", creationTime=" + creationTime +
        ", lastUpdated=" + lastUpdated +
        ", studentId=" + studentId +
        ", studentFullName='" + studentFullName + '\'' +
        ", teacherId=" + teacherId +
        ", teacherFullName='" + teacherFullName + '\'' +
        ", contentTitle='" + contentTitle + '\'' +
        ", courseName='" + courseName + '\'' +
        ", subject='" + subject + '\'' +
        ", duration='" + duration + '\'' +
        ", expiryTime=" + expiryTime +
        ", contentType='" + contentType + '\'' +
        ", contentState='" + contentState + '\'' +
        ", lmsType='" + contentLmsType + '\'' +
        ", contentLink='" + contentLink + '\'' +
        ", studentActionLink='" + studentActionLink + '\'' +
        ", teacherActionLink='" + teacherActionLink + '\'' +
        ", totalMarks='" + totalMarks + '\'' +
        ", marksAchieved='" + marksAchieved + '\'' +
        ", noOfQuestions='" + noOfQuestions + '\'' +
        ", attemptId='" + attemptid + '\'' +
                ", attemptedTime='" + attemptedTime + '\'' +
                ", evaluatedTime='" + evaluatedTime + '\'' +
        '}' ;

    }


}
