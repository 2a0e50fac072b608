/*
 * ORMLite entity for one row of the session table: a Long primary key, scheduling and start
 * details, participant details, timing values and a state enum. Column names are public constants,
 * so query code can use them instead of repeating strings. The key column is read and written
 * through its getter and setter (useGetSet), while the other columns are accessed directly through
 * their fields. ORMLite builds rows through the no-argument constructor.
 */
package com.norsanix.managers.session.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norsanix.Utilities.WhiteboardConstants;

/**
 * Session Object
 *
 * This entity is used for storing session related data in the database.
 *
 */

@DatabaseTable
public class Session {

    /**
     * The key column is named "_id", and WhiteboardData uses the same name for its own key.
     */
    public static final String SESSION_ID = "_id";
    public static final String STARTED_BY = "started_by";
    public static final String SCHEDULED_BY = "scheduled_by";
    public static final String SUBJECT = "subject";
    public static final String SESSION_STATE = "session_state";
    public static final String STARTED_AT = "started_at";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TITLE = "title";
    public static final String CREATION_TIME = "creation_time";
    /**
     * The participant columns describe the other party of the session; findSessionIdByParticipant
     * looks a session up by this id.
     */
    public static final String PARTICIPANT_ID = "participant_id";
    public static final String PARTICIPANT_NAME = "participant_name";
    public static final String PROFILE_PIC = "profile_pic_url";
    public static final String PARTICIPANT_ROLE = "participant_role";
    public static final String PARTICIPANT_CONTACT = "participant_contact";
    public static final String TOPIC = "topic";
    public static final String EXPIRATION_TIME = "expiration_time";

    /**
     * table fields
     */
    @DatabaseField(columnName = SESSION_ID, id = true, useGetSet = true)
    private Long sessionId;

    /**
     * Column fields use wrapper types, so a missing value loads as null rather than zero.
     */
    @DatabaseField(columnName = TOPIC)
    private String mTopic;

    @DatabaseField(columnName = SCHEDULED_BY)
    private Long mScheduledBy;

    @DatabaseField(columnName = SUBJECT)
    private String mSubject;

    @DatabaseField(columnName = STARTED_AT)
    private Long mStartedAt;

    @DatabaseField(columnName = START_TIME)
    private Long mStartTime;

    @DatabaseField(columnName = END_TIME)
    private Long mEndTime;

    @DatabaseField(columnName = STARTED_BY)
    private Long mStartedBy;

    @DatabaseField(columnName = TITLE)
    private String mTitle;

    @DatabaseField(columnName = PARTICIPANT_NAME)
    private String mParticipantName;

    @DatabaseField(columnName = PARTICIPANT_ID)
    private Long mParticipantId;

    @DatabaseField(columnName = PROFILE_PIC)
    private String mParticipantProfilePicUrl;

    @DatabaseField(columnName = PARTICIPANT_ROLE)
    private String mParticipantRole;

    @DatabaseField(columnName = PARTICIPANT_CONTACT)
    private String mParticipantContact;

    /**
     * Stored as a Long like the other time columns; its unit is not set here.
     */
    @DatabaseField(columnName = EXPIRATION_TIME)
    private Long mSessionExpirationTime;

    @DatabaseField(columnName = CREATION_TIME)
    private Long mCreationTime;

    /**
     * Stored by enum constant name (ENUM_STRING), so renaming a SessionState constant leaves
     * existing rows unable to map back to a value.
     */
    @DatabaseField(persisted = true, columnName = SESSION_STATE, dataType = DataType.ENUM_STRING)
    private WhiteboardConstants.SessionState mSessionState;

    /**
     * ORMLite needs this no-argument constructor to create objects when it reads rows.
     */
    public Session() {
    }

    /**
     * Because the key is declared with useGetSet, ORMLite goes through this getter and the setter
     * below, so any logic added to them also runs on every database load and save.
     */
    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String mTopic) {
        this.mTopic = mTopic;
    }

    public Long getScheduledBy() {
        return mScheduledBy;
    }

    public void setScheduledBy(Long mScheduledBy) {
        this.mScheduledBy = mScheduledBy;
    }

    public Long getStartedBy() {
        return mStartedBy;
    }

    public void setStartedBy(Long mStartedBy) {
        this.mStartedBy = mStartedBy;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public WhiteboardConstants.SessionState getSessionState() {
        return mSessionState;
    }

    public void setSessionState(WhiteboardConstants.SessionState mSessionState) {
        this.mSessionState = mSessionState;
    }


    public Long getStartedAt() {
        return mStartedAt;
    }

    public void setStartedAt(Long mStartedAt) {
        this.mStartedAt = mStartedAt;
    }

    public Long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public Long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getParticipantName() {
        return mParticipantName;
    }

    public void setParticipantName(String mParticipantName) {
        this.mParticipantName = mParticipantName;
    }

    public String getParticipantProfilePicUrl() {
        return mParticipantProfilePicUrl;
    }

    public void setParticipantProfilePicUrl(String mParticipantProfilePicUrl) {
        this.mParticipantProfilePicUrl = mParticipantProfilePicUrl;
    }

    public Long getParticipantId() {
        return mParticipantId;
    }

    public void setParticipantId(Long mParticipantId) {
        this.mParticipantId = mParticipantId;
    }

    public String getParticipantRole() {
        return mParticipantRole;
    }

    public void setParticipantRole(String mParticipantRole) {
        this.mParticipantRole = mParticipantRole;
    }

    public String getParticipantContact() {
        return mParticipantContact;
    }

    public void setParticipantContact(String mParticipantContact) {
        this.mParticipantContact = mParticipantContact;
    }

    public Long getSessionExpirationTime() {
        return mSessionExpirationTime;
    }

    public void setSessionExpirationTime(Long mSessionExpirationTime) {
        this.mSessionExpirationTime = mSessionExpirationTime;
    }

    public Long getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(Long mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

}
