/*
 * Mutable bean describing one session: ids, topic, subject and title text, a
 * WhiteboardConstants.SessionState, several Long timestamps, and a participant's name, picture
 * URL, contact number, id and role. Every field starts null, and each getter and setter stores or
 * returns the value with no checks, so callers must handle null for each.
 * IGetLatestSessionSuccessEvent returns one instance and IGetUpcomingSessionSuccessEngineEvent
 * returns a list of them.
 */
package com.norsanix.interfaces.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;

public class SessionData {

        /**
         * Boxed Long, so an unset id is null rather than zero; unboxing it into a long throws
         * NullPointerException.
         */
        private Long sessionId;
        private String topic;
        private Long scheduledBy;
        private Long startedBy;
        private String subject;
        /**
         * Null until set; a switch on a null enum value throws NullPointerException.
         */
        private WhiteboardConstants.SessionState sessionState;
        /**
         * These time fields are boxed too, and none are checked against each other, so a startTime
         * later than endTime is stored as given.
         */
        private Long startedAt;
        private Long startTime;
        private Long endTime;
        private String title;
        private Long creationTime;
        private Long sessionExpirationTime;
        
        /**
         * Participant fields are independent; setting the id does not fill the name, role or
         * picture URL.
         */
        private String participantName;
        private String participantProfilePicUrl;
        /**
         * Kept as a String, so leading zeros or a plus sign survive unchanged.
         */
        private String participantContactNumber;
        private Long participantId;
        /**
         * Role is free text rather than an enum, so any value is accepted.
         */
        private String participantRole;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Long getScheduledBy() {
        return scheduledBy;
    }

    public void setScheduledBy(Long scheduledBy) {
        this.scheduledBy = scheduledBy;
    }

    public Long getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(Long startedBy) {
        this.startedBy = startedBy;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public WhiteboardConstants.SessionState getSessionState() {
        return sessionState;
    }

    public void setSessionState(WhiteboardConstants.SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public Long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Long startedAt) {
        this.startedAt = startedAt;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    
    
    public Long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) 
    {
        this.creationTime = creationTime;
    }

    public Long getSessionExpirationTime()
    {
        return sessionExpirationTime;
    }

    public void setSessionExpirationTime(Long sessionExpirationTime) 
    {
        this.sessionExpirationTime = sessionExpirationTime;
    }

    
    
    
    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getParticipantProfilePicUrl() {
        return participantProfilePicUrl;
    }

    public void setParticipantProfilePicUrl(String participantProfilePicUrl) {
        this.participantProfilePicUrl = participantProfilePicUrl;
    }

    public Long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(Long participantId) {
        this.participantId = participantId;
    }

    public String getParticipantRole() {
        return participantRole;
    }

    public void setParticipantRole(String participantRole) {
        this.participantRole = participantRole;
    }

    public String getParticipantContactNumber() {
        return participantContactNumber;
    }

    public void setParticipantContactNumber(String participantContactNumber) {
        this.participantContactNumber = participantContactNumber;
    }
    
        
}
