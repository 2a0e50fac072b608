/*
 * Holds one help doubt: who asked and what, an attachment, grade and subject, when it was created,
 * and the broadcast and doubt ids with their two status strings. It is a plain mutable bean with
 * no validation, so each field holds whatever its setter last stored.
 */
package com.norsanix.interfaces.business.instalearn;

public class InstaHelpDoubt {
    private String userName;
    private String question;
    private String attachmentUrl;
    private String grade;
    private String subject;
    /**
     * This is a primitive long, so an unset creation time reads as 0 rather than null.
     */
    private long creationTime;
    /**
     * The manager's accept and resolve methods take a broadcast id and a doubt id together, so
     * both fields are needed to name one doubt.
     */
    private String broadcastId;
    private String doubtId;
    /**
     * Both status values are free strings, and nothing here checks them against a fixed set.
     */
    private String broadcastStatus;
    private String doubtStatus;
    /**
     * This is a boxed Long, unlike creationTime, so it stays null until set, and unboxing it then
     * throws NullPointerException.
     */
    private Long userId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDoubtId() {
        return doubtId;
    }

    public void setDoubtId(String doubtId) {
        this.doubtId = doubtId;
    }

    public String getBroadcastStatus() {
        return broadcastStatus;
    }

    public void setBroadcastStatus(String broadcastStatus) {
        this.broadcastStatus = broadcastStatus;
    }

    public String getDoubtStatus() {
        return doubtStatus;
    }

    public void setDoubtStatus(String doubtStatus) {
        this.doubtStatus = doubtStatus;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
