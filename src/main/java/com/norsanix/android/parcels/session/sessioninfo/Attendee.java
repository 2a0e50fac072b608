/*
 * Describes one participant as Gson reads it from JSON, with each of the fourteen fields mapped to
 * a named JSON key. The fields cover name parts, contact details, role, state, grade, billing
 * amounts, user id, join time and picture URL. The same object travels between Android components
 * as a Parcel, and writeToParcel and the Parcel constructor must walk the fields in the same
 * order. Getters and setters do no checking, so any field may be null.
 */
package com.norsanix.android.parcels.session.sessioninfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attendee implements Parcelable
{
    /**
     * SerializedName fixes the JSON key. Expose matters only when the Gson instance excludes
     * fields without it, and every field here carries it.
     */
    @SerializedName("userState")
    @Expose
    private String userState;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;
    @SerializedName("billingPeriod")
    @Expose
    private Integer billingPeriod;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("chargedAmount")
    @Expose
    private Integer chargedAmount;
    @SerializedName("userId")
    @Expose
    private Long userId;
    @SerializedName("grade")
    @Expose
    private String grade;
    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("paidAmount")
    @Expose
    private Integer paidAmount;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("joinTime")
    @Expose
    private Long joinTime;
    @SerializedName("profilePicUrl")
    @Expose
    private String profilePicUrl;

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Integer getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(Integer billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(Integer chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Integer getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(Integer paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    @Override
    public String toString() {
        // Prints all fourteen fields; null values print as null.
        return "Attendee{" +
                "userState='" + userState + '\'' +
                ", lastName='" + lastName + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", billingPeriod=" + billingPeriod +
                ", email='" + email + '\'' +
                ", chargedAmount=" + chargedAmount +
                ", userId=" + userId +
                ", grade='" + grade + '\'' +
                ", role='" + role + '\'' +
                ", paidAmount=" + paidAmount +
                ", fullName='" + fullName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", joinTime=" + joinTime +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                '}';
    }

    /**
     * Gson can create instances through this no-arg constructor before filling fields from JSON.
     */
    public Attendee() {
    }

    /**
     * Strings use readString and boxed numbers use readValue, which reads the type tag written by
     * writeValue. This keeps nulls, so a null chargedAmount stays null after the round trip. Each
     * cast must match the type written, Integer or Long, or a ClassCastException is thrown.
     */
    protected Attendee(Parcel in) {
        this.userState = in.readString();
        this.lastName = in.readString();
        this.contactNumber = in.readString();
        this.billingPeriod = (Integer) in.readValue(Integer.class.getClassLoader());
        this.email = in.readString();
        this.chargedAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.grade = in.readString();
        this.role = in.readString();
        this.paidAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fullName = in.readString();
        this.firstName = in.readString();
        this.joinTime = (Long) in.readValue(Long.class.getClassLoader());
        this.profilePicUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the wire layout read by the Parcel constructor; adding a field in
        // only one place shifts every later value.
        dest.writeString(this.userState);
        dest.writeString(this.lastName);
        dest.writeString(this.contactNumber);
        // writeValue rather than writeInt, so a null Integer is written as a null tag instead of
        // being unboxed.
        dest.writeValue(this.billingPeriod);
        dest.writeString(this.email);
        dest.writeValue(this.chargedAmount);
        dest.writeValue(this.userId);
        dest.writeString(this.grade);
        dest.writeString(this.role);
        dest.writeValue(this.paidAmount);
        dest.writeString(this.fullName);
        dest.writeString(this.firstName);
        dest.writeValue(this.joinTime);
        dest.writeString(this.profilePicUrl);
    }

    /**
     * Android finds this static field by name to rebuild Attendee objects and arrays from a
     * Parcel.
     */
    public static final Creator<Attendee> CREATOR = new Creator<Attendee>() {
        @Override
        public Attendee createFromParcel(Parcel source) {
            return new Attendee(source);
        }

        @Override
        public Attendee[] newArray(int size) {
            return new Attendee[size];
        }
    };
}
