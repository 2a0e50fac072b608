/*
 * Describes one scheduled session and its other participant, moves it between components as a
 * Parcelable, and sorts sessions by start time with SessionTimeComparator. Time and id fields are
 * boxed Longs that the no-arg constructor sets to 0 and writeToParcel unboxes into writeLong,
 * while String fields may stay null. The session state is kept as a String and converted to and
 * from WhiteboardConstants.SessionState by its getter and setter. Identity rests on sessionId
 * alone: equals and hashCode ignore every other field.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.WhiteboardConstants;

import java.util.Comparator;

public class SessionParcel implements Parcelable {
    private Long sessionId;
    private String topic;
    private Long scheduledBy;
    private Long startedBy;
    private Long startedAt;
    private Long endTime;
    private Long startTime;
    private Long sessionExpirationTime;
    private String subject;
    private String sessionState;
    private String title;
    private Long creationTime;
    private String participantName;
    private String participantProfilePicUrl;
    private Long participantId;
    private String participantRole;
    private Long relativeStartTime;
    private String participantContact;

    /**
     * Gives every Long field 0L so a freshly made instance can be written to a parcel. The String
     * fields stay null, which writeString accepts.
     */
    public SessionParcel() {
        sessionId = 0L;
        scheduledBy = 0L;
        startedBy = 0L;
        startedAt = 0L;
        startTime = 0L;
        endTime = 0L;
        creationTime = 0L;
        sessionExpirationTime = 0L;
        participantId = 0L;
        relativeStartTime = 0L;
    }


    /**
     * Reads in the writer's order, which is not the field declaration order: sessionId, topic,
     * scheduledBy, startedBy, subject and sessionState come first, then the start, end, title and
     * creation values, and the participant fields last. Each readLong result is autoboxed into its
     * Long field.
     */
    private SessionParcel(Parcel in) {
        this.sessionId = in.readLong();
        this.topic = in.readString();
        this.scheduledBy = in.readLong();
        this.startedBy = in.readLong();
        this.subject = in.readString();
        this.sessionState = in.readString();
        this.startedAt = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.title = in.readString();
        this.creationTime = in.readLong();
        this.sessionExpirationTime = in.readLong();
        this.participantName = in.readString();
        this.participantProfilePicUrl = in.readString();
        this.participantId = in.readLong();
        this.participantRole = in.readString();
        this.relativeStartTime = in.readLong();
        this.participantContact = in.readString();
    }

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
        // A null argument is ignored, and the field keeps its previous value, which is 0L on a new
        // instance. setStartedBy, setStartedAt, setEndTime and setSessionExpirationTime use the
        // same guard; the other Long setters do not.
        if (scheduledBy != null) {
            this.scheduledBy = scheduledBy;
        }
    }

    public Long getRelativeStartTime() {
        return relativeStartTime;
    }

    public void setRelativeStartTime(Long relativeStartTime) {
        this.relativeStartTime = relativeStartTime;
    }

    public Long getStartedBy() {
        return startedBy;
    }

    public void setStartedBy(Long startedBy) {
        if (startedBy != null) {
            this.startedBy = startedBy;
        }
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public WhiteboardConstants.SessionState getSessionState() {
        // valueOf needs the stored string to equal a constant name exactly. With no state set it
        // receives null and throws NullPointerException, and an unknown name throws
        // IllegalArgumentException.
        return WhiteboardConstants.SessionState.valueOf(sessionState);
    }

    public void setSessionState(WhiteboardConstants.SessionState sessionState) {
        // Stores the enum's toString text, which getSessionState can turn back into the constant
        // only while that text matches the constant's name.
        this.sessionState = sessionState.toString();
    }

    public Long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Long startedAt) {
        if (startedAt != null) {
            this.startedAt = startedAt;
        }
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
        if (endTime != null) {
            this.endTime = endTime;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getSessionExpirationTime() {
        return sessionExpirationTime;
    }

    public void setSessionExpirationTime(Long sessionExpirationTime) {
        if (sessionExpirationTime != null) {
            this.sessionExpirationTime = sessionExpirationTime;
        }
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

    public String getParticipantContact() {
        return participantContact;
    }

    public void setParticipantContact(String participantContact) {
        this.participantContact = participantContact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeLong unboxes its Long field and writes a plain long, while writeString can
        // also record null. Any change to the order or types here needs the same change in
        // SessionParcel(Parcel).
        dest.writeLong(this.sessionId);
        dest.writeString(this.topic);
        dest.writeLong(this.scheduledBy);
        dest.writeLong(this.startedBy);
        dest.writeString(this.subject);
        dest.writeString(this.sessionState);
        dest.writeLong(this.startedAt);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.title);
        dest.writeLong(this.creationTime);
        dest.writeLong(this.sessionExpirationTime);
        dest.writeString(this.participantName);
        dest.writeString(this.participantProfilePicUrl);
        dest.writeLong(this.participantId);
        dest.writeString(this.participantRole);
        dest.writeLong(this.relativeStartTime);
        dest.writeString(this.participantContact);
    }

    @Override
    public String toString() {
        return "SessionParcel{" +
                "mSessionId=" + sessionId +
                ", mTopic='" + topic + '\'' +
                ", mScheduledBy=" + scheduledBy +
                ", mStartedBy=" + startedBy +
                ", mSubject='" + subject + '\'' +
                ", mSessionState='" + sessionState + '\'' +
                ", mStartedAt=" + startedAt +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mTitle='" + title + '\'' +
                ", mCreationTime=" + creationTime +
                ", mSessionExpirationTime=" + sessionExpirationTime +
                ", mParticipantName='" + participantName + '\'' +
                ", mParticipantProfilePicUrl='" + participantProfilePicUrl + '\'' +
                ", mParticipantId=" + participantId +
                ", mParticipantRole =" + participantRole +
                ", mParticipantContact =" + participantContact +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionParcel that = (SessionParcel) o;

        // Two parcels with the same sessionId are equal even if their topic, times or participant
        // differ, so a HashSet of SessionParcel keeps one entry per session.
        return (sessionId.equals(that.sessionId));

    }

    @Override
    public int hashCode() {
        // Uses only sessionId, which keeps it consistent with equals.
        return sessionId.hashCode();
    }


    public static class SessionTimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            SessionParcel s1 = (SessionParcel) o1;
            SessionParcel s2 = (SessionParcel) o2;
            // Orders by startTime ascending, so 100 comes before 200, and returns 0 on a tie.
            // Comparing with < and > instead of subtracting avoids overflow in the long difference
            // and in its cast to int. The raw Comparator casts each argument, so only
            // SessionParcel objects may be compared, and startTime must be non-null for the
            // unboxing.
            return s1.getStartTime() < s2.getStartTime() ? -1 : s1.getStartTime() > s2.getStartTime() ? 1
                    : 0;
        }

    }

    public static final Creator<SessionParcel> CREATOR = new Creator<SessionParcel>() {
        @Override
        public SessionParcel createFromParcel(Parcel source) {
            return new SessionParcel(source);
        }

        @Override
        public SessionParcel[] newArray(int size) {
            return new SessionParcel[size];
        }
    };

}
