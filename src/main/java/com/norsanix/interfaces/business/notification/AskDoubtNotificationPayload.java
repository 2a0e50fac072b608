/*
 * Holds the data of an ask-doubt notification, mapped from JSON by Gson annotations and passed
 * between Android components as a Parcelable. The same ten public fields serve both paths. Gson
 * reads them by their serialized keys, and the Parcel path writes and reads them in one fixed
 * positional order. Any field added to the class must be added to both writeToParcel and the
 * Parcel constructor, at matching positions.
 */
package com.norsanix.interfaces.business.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskDoubtNotificationPayload implements Parcelable {
    @Expose
    @SerializedName("broadcastId")
    public String broadcastId;

    @Expose
    @SerializedName("studentId")
    public Long studentId;

    @Expose
    @SerializedName("teacherId")
    public Long teacherId;

    @Expose
    @SerializedName("teacherFirstName")
    public String teacherFirstName;

    @Expose
    @SerializedName("teacherLastName")
    public String teacherLastName;

    @Expose
    @SerializedName("studentName")
    public String studentName;

    @Expose
    @SerializedName("doubtId")
    public String doubtId;

    /**
     * Here grade is a numeric Long, while the InstaLearn model classes keep grade as a String.
     */
    @Expose
    @SerializedName("grade")
    public Long grade;

    @Expose
    @SerializedName("subject")
    public String subject;

    /**
     * The JSON key teacherProfilePic maps to the field teacherPicUrl. Renaming the field keeps the
     * wire format, but editing this annotation changes it.
     */
    @Expose
    @SerializedName("teacherProfilePic")
    public String teacherPicUrl;

    /**
     * Leaves every field null, and the fields are then filled by Gson or by direct assignment.
     */
    public AskDoubtNotificationPayload(){ }


    @Override
    public String toString() {
        return "AskDoubtNotificationPayload{" +
                "broadcastId='" + broadcastId + '\'' +
                ", studentId=" + studentId +
                ", teacherId=" + teacherId +
                ", teacherFirstName='" + teacherFirstName + '\'' +
                ", teacherLastName='" + teacherLastName + '\'' +
                ", studentName='" + studentName + '\'' +
                ", doubtId='" + doubtId + '\'' +
                ", grade=" + grade +
                ", subject='" + subject + '\'' +
                ", teacherPicUrl='" + teacherPicUrl + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel holds no field names, only positions. This write order, starting with studentId and
     * teacherId and with broadcastId sixth, must match the reads in the Parcel constructor
     * exactly. Swapping two writeString calls would silently swap their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before the value, so a null Long survives the round trip.
        // writeLong would need unboxing and would throw on null.
        dest.writeValue(this.studentId);
        dest.writeValue(this.teacherId);
        dest.writeString(this.teacherFirstName);
        dest.writeString(this.teacherLastName);
        dest.writeString(this.studentName);
        dest.writeString(this.broadcastId);
        dest.writeString(this.doubtId);
        dest.writeValue(this.grade);
        dest.writeString(this.subject);
        dest.writeString(this.teacherPicUrl);
    }

    /**
     * Mirrors writeToParcel step by step. readValue with the Long class loader returns the boxed
     * Long or null.
     */
    protected AskDoubtNotificationPayload(Parcel in) {
        this.studentId = (Long) in.readValue(Long.class.getClassLoader());
        this.teacherId = (Long) in.readValue(Long.class.getClassLoader());
        this.teacherFirstName = in.readString();
        this.teacherLastName = in.readString();
        this.studentName = in.readString();
        this.broadcastId = in.readString();
        this.doubtId = in.readString();
        this.grade = (Long) in.readValue(Long.class.getClassLoader());
        this.subject = in.readString();
        this.teacherPicUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     * newArray supplies typed arrays for parcelled arrays.
     */
    public static final Creator<AskDoubtNotificationPayload> CREATOR = new Creator<AskDoubtNotificationPayload>() {
        @Override
        public AskDoubtNotificationPayload createFromParcel(Parcel dest) {
            return new AskDoubtNotificationPayload(dest);
        }

        @Override
        public AskDoubtNotificationPayload[] newArray(int size) {
            return new AskDoubtNotificationPayload[size];
        }
    };
}
