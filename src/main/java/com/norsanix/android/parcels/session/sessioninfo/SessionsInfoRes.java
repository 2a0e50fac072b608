/*
 * Describes one session record as Gson reads it: topic, subject, title, type, states, rates,
 * remark, timing fields, ids, an attendee list and a list of replay links. The record also travels
 * between Android components as a Parcel, and each Attendee is nested through Attendee.CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same write methods. Accessors do no checking, so any field, the lists included, may be null.
 */
package com.norsanix.android.parcels.session.sessioninfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionsInfoRes implements Parcelable
{
    @SerializedName("topic")
    @Expose
    private String topic;
    /**
     * Starts empty so a record whose JSON has no attendees key still yields a list;
     * setAttendees(null) can still make it null.
     */
    @SerializedName("attendees")
    @Expose
    private List<Attendee> attendees = new ArrayList<>();
    @SerializedName("scheduledBy")
    @Expose
    private Long scheduledBy;
    @SerializedName("payRate")
    @Expose
    private Integer payRate;
    @SerializedName("remark")
    @Expose
    private String remark;
    @SerializedName("startedBy")
    @Expose
    private Long startedBy;
    @SerializedName("subject")
    @Expose
    private String subject;
    /**
     * The element type is Object, so Gson fills it with whatever JSON values arrive. writeToParcel
     * throws a RuntimeException if an element's runtime type is one writeValue cannot marshal.
     */
    @SerializedName("replayLinks")
    @Expose
    private List<Object> replayLinks = new ArrayList<>();
    @SerializedName("startedAt")
    @Expose
    private Long startedAt;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("lastUpdated")
    @Expose
    private Long lastUpdated;
    @SerializedName("chargeRate")
    @Expose
    private Integer chargeRate;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("endTime")
    @Expose
    private Long endTime;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("displayState")
    @Expose
    private String displayState;
    @SerializedName("sessionId")
    @Expose
    private Long sessionId;
    @SerializedName("creationTime")
    @Expose
    private Long creationTime;
    @SerializedName("sessionExpireTime")
    @Expose
    private Long sessionExpireTime;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    public Long getScheduledBy() {
        return scheduledBy;
    }

    public void setScheduledBy(Long scheduledBy) {
        this.scheduledBy = scheduledBy;
    }

    public Integer getPayRate() {
        return payRate;
    }

    public void setPayRate(Integer payRate) {
        this.payRate = payRate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public List<Object> getReplayLinks() {
        return replayLinks;
    }

    public void setReplayLinks(List<Object> replayLinks) {
        this.replayLinks = replayLinks;
    }

    public Long getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Long startedAt) {
        this.startedAt = startedAt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Integer getChargeRate() {
        return chargeRate;
    }

    public void setChargeRate(Integer chargeRate) {
        this.chargeRate = chargeRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayState() {
        return displayState;
    }

    public void setDisplayState(String displayState) {
        this.displayState = displayState;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getSessionExpireTime() {
        return sessionExpireTime;
    }

    public void setSessionExpireTime(Long sessionExpireTime) {
        this.sessionExpireTime = sessionExpireTime;
    }

    @Override
    public String toString() {
        return "SessionsInfoRes{" +
                "topic='" + topic + '\'' +
                ", attendees=" + attendees +
                ", scheduledBy=" + scheduledBy +
                ", payRate=" + payRate +
                ", remark='" + remark + '\'' +
                ", startedBy=" + startedBy +
                ", subject='" + subject + '\'' +
                ", replayLinks=" + replayLinks +
                ", startedAt=" + startedAt +
                ", state='" + state + '\'' +
                ", lastUpdated=" + lastUpdated +
                ", chargeRate=" + chargeRate +
                ", type='" + type + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", displayState='" + displayState + '\'' +
                ", sessionId=" + sessionId +
                ", creationTime=" + creationTime +
                ", sessionExpireTime=" + sessionExpireTime +
                '}';
    }

    //region Parcel interface
    public SessionsInfoRes() {
    }

    /**
     * Reads in the order writeToParcel writes. A null attendees list comes back null, because
     * createTypedArrayList returns null for a negative count. replayLinks is read into a fresh
     * list, so a null list comes back empty rather than null.
     */
    protected SessionsInfoRes(Parcel in) {
        this.topic = in.readString();
        // createTypedArrayList builds a new ArrayList through Attendee.CREATOR, matching
        // writeTypedList, which stores no class name per element.
        this.attendees = in.createTypedArrayList(Attendee.CREATOR);
        // readValue restores the null or Long written by writeValue; the cast fails with a
        // ClassCastException if the write side changes the type.
        this.scheduledBy = (Long) in.readValue(Long.class.getClassLoader());
        this.payRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.remark = in.readString();
        this.startedBy = (Long) in.readValue(Long.class.getClassLoader());
        this.subject = in.readString();
        this.replayLinks = new ArrayList<Object>();
        // The loader passed here is used for any class names stored with the elements by
        // writeValue.
        in.readList(this.replayLinks, List.class.getClassLoader());
        this.startedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.state = in.readString();
        this.lastUpdated = (Long) in.readValue(Long.class.getClassLoader());
        this.chargeRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        this.endTime = (Long) in.readValue(Long.class.getClassLoader());
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.displayState = in.readString();
        this.sessionId = (Long) in.readValue(Long.class.getClassLoader());
        this.creationTime = (Long) in.readValue(Long.class.getClassLoader());
        this.sessionExpireTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire layout. For example, swapping startTime and endTime on one
        // side only would silently exchange their values, since both are Longs written the same
        // way.
        dest.writeString(this.topic);
        // Writes a count, then each Attendee through its own writeToParcel; a null list is written
        // as count -1.
        dest.writeTypedList(this.attendees);
        dest.writeValue(this.scheduledBy);
        dest.writeValue(this.payRate);
        dest.writeString(this.remark);
        dest.writeValue(this.startedBy);
        dest.writeString(this.subject);
        // Each element goes through writeValue with a type tag, which the constructor's readList
        // reads back.
        dest.writeList(this.replayLinks);
        dest.writeValue(this.startedAt);
        dest.writeString(this.state);
        dest.writeValue(this.lastUpdated);
        dest.writeValue(this.chargeRate);
        dest.writeString(this.type);
        dest.writeValue(this.endTime);
        dest.writeValue(this.startTime);
        dest.writeValue(this.id);
        dest.writeString(this.title);
        dest.writeString(this.displayState);
        dest.writeValue(this.sessionId);
        dest.writeValue(this.creationTime);
        dest.writeValue(this.sessionExpireTime);
    }

    /**
     * Android finds this static field by name to rebuild records, including those nested in
     * SessionInfo's list.
     */
    public static final Creator<SessionsInfoRes> CREATOR = new Creator<SessionsInfoRes>() {
        @Override
        public SessionsInfoRes createFromParcel(Parcel source) {
            return new SessionsInfoRes(source);
        }

        @Override
        public SessionsInfoRes[] newArray(int size) {
            return new SessionsInfoRes[size];
        }
    };
    //endregion
}
