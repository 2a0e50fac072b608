/*
 * Holds one chat contact for display: name, role, picture reference, user id, last chat time and
 * unread message count. It passes between Android components as a Parcelable. Fields are set
 * through setters after the empty constructor, written by writeToParcel, and read back through
 * CREATOR and the private Parcel constructor in the same order of seven values.
 */
package com.norsanix.android.parcels.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUserParcel implements Parcelable {


    private String firstName;
    private String lastName;
    private String role;


    private String profilePic;

    private Long userId;

    private Long lastTimeOfChat;

    /**
     * A primitive int, so it defaults to 0 and can never be null.
     */
    private int newMessageCount;


    public ChatUserParcel() {

    }


    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Long getLastTimeOfChat() {
        return lastTimeOfChat;
    }

    public void setLastTimeOfChat(Long lastTimeOfChat) {
        this.lastTimeOfChat = lastTimeOfChat;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes userId, so userId must be set before writing or the call throws a
     * NullPointerException. lastTimeOfChat goes through writeValue and may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.role);
        dest.writeString(this.profilePic);
        dest.writeValue(this.lastTimeOfChat);
        dest.writeInt(this.newMessageCount);
    }

    /**
     * Mirrors writeToParcel's order. The first long always becomes a non-null userId, and
     * readValue returns null for a lastTimeOfChat that was written as null.
     */
    private ChatUserParcel(Parcel in) {

        this.userId = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.role = in.readString();
        this.profilePic = in.readString();
        this.lastTimeOfChat = (Long) in.readValue(Long.class.getClassLoader());
        this.newMessageCount = in.readInt();
    }

    public static final Creator<ChatUserParcel> CREATOR = new Creator<ChatUserParcel>() {

        @Override
        public ChatUserParcel createFromParcel(Parcel source) {
            return new ChatUserParcel(source);
        }

        @Override
        public ChatUserParcel[] newArray(int size) {
            return new ChatUserParcel[size];
        }
    };

    @Override
    public String toString() {
        return "ChatUserParcel{" +
                "firstName='" + firstName + '\'' +
                ", userId=" + userId +

                ", lastName='" + lastName + '\'' +
                ", role='" + role + '\'' +
                ", profilePic='" + profilePic + '\'' +
                ", lastTimeOfChat=" + lastTimeOfChat +
                ", newMessageCount=" + newMessageCount +
                '}';
    }
}
