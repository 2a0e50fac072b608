/*
 * Carries one user's chat presence as a Parcelable with no setters: an id, a free-text status
 * message and two status values. The public constructor turns the two enum arguments into strings,
 * so the getters, writeToParcel and the Parcel constructor deal only in strings.
 */
package com.norsanix.android.parcels.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.ChatConstants;

/**
 * Parcel holding a chat user's status
 */
public class UserStatusParcel implements Parcelable {

    /**
     * Id of the user
     */
    private Long userId;

    /***
     * Status message of the user
     */
    private String statusMessage;

    /**
     * Type of the online status
     */
    private String onlineStatusType;

    /**
     * Online status
     */
    private String onlineStatus;

    /**
     * Each enum is stored through toString. A null argument leaves its field null, and writeString
     * and readString preserve that null.
     */
    public UserStatusParcel(Long userId, String statusMessage, ChatConstants.OnlineStatusType onlineStatusType, ChatConstants.ChatOnlineStatus onlineStatus) {
        this.userId = userId;
        this.statusMessage = statusMessage;
        if(null!=onlineStatus) {
            this.onlineStatus = onlineStatus.toString();
        }
        if (null!=onlineStatusType){
            this.onlineStatusType = onlineStatusType.toString();
        }
    }

    public Long getUserId() {
        return userId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getOnlineStatusType() {
        return onlineStatusType;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes userId, so userId must be non-null when this runs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.statusMessage);
        dest.writeString(this.onlineStatusType);
        dest.writeString(this.onlineStatus);
    }

    /**
     * A raw Creator whose two required methods delegate to typed helpers. The helpers build the
     * object through the private Parcel constructor or allocate the array.
     */
    public static final Creator<UserStatusParcel> CREATOR = new Creator(){

        @Override
        public Object createFromParcel(Parcel source) {
            return buildFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return buildArray(size);
        }

        public UserStatusParcel buildFromParcel(Parcel in){
            return new UserStatusParcel(in);
        }

        public UserStatusParcel[] buildArray(int size){
            return new UserStatusParcel[size];
        }
    };

    private UserStatusParcel(Parcel in){
        this.userId = in.readLong();
        this.statusMessage = in.readString();
        this.onlineStatusType = in.readString();
        this.onlineStatus = in.readString();
    }
}
