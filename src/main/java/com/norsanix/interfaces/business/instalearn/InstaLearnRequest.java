/*
 * Holds one InstaLearn request: the sender's name and id, subject, grade, doubt text, request time
 * and an instant request id. Every field is a nullable object that the no-argument constructor
 * leaves null until its setter runs.
 */
package com.norsanix.interfaces.business.instalearn;

public class InstaLearnRequest {

    /**
     * This is a boxed Long, so unboxing an unset time into a long throws NullPointerException.
     */
    private Long requestTime;
    private String fromUserName;
    private Long fromUserId;
    private String subjectName;
    /**
     * This id belongs to the request itself and is separate from fromUserId, which is stored
     * alongside it.
     */
    private String instantRequestId;
    private String grade;
    private String doubt;

    public InstaLearnRequest() { }

    public Long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getInstantRequestId() {
        return instantRequestId;
    }

    public void setInstantRequestId(String instantRequestId) {
        this.instantRequestId = instantRequestId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDoubt() {
        return doubt;
    }

    public void setDoubt(String doubt) {
        this.doubt = doubt;
    }
}
