/*
 * Holds a signed-in user's profile as a Parcelable for passing between Android components: ids,
 * names, role, contact details, verification flags and an auth token. Besides plain accessors, it
 * builds two display strings: the full name and the contact number with its country code.
 * writeToParcel and the Parcel constructor move all fourteen fields in one fixed order. The Long
 * id goes through writeValue so null survives, the three booleans go as single bytes, and the rest
 * go as strings.
 */
package com.norsanix.android.parcels.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class UserParcel implements Parcelable {

    /**
     * Boxed Long, so it may be null, unlike the three primitive boolean flags.
     */
    Long userId;
    String email;
    String firstName;
    String lastName;
    String role;
    /**
     * Primitive boolean, so it defaults to false, and the Boolean getter and setter below box and
     * unbox it.
     */
    boolean appliedCoupon;
    String tncVersion;
    boolean isEmailVerified;
    boolean isContactNumberVerified;
    String authToken;
    private String profilePicUrl;
    private String loginType;
    private String contactNumber;
    private String phoneCode;

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * Formats as plus, code, hyphen, number: phoneCode "44" with contactNumber "20123" gives
     * "+44-20123". A null part prints as the text null, for example "+null-20123".
     */
    public String getContactWithCountryCode() {
        return String.format("+%s-%s", phoneCode, contactNumber);
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    /**
     * Autoboxes the primitive field, so it never returns null even though the return type is
     * Boolean.
     */
    public Boolean getAppliedCoupon() {
        return appliedCoupon;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException; the same holds for
     * setIsEmailVerified and setIsContactNumberVerified.
     */
    public void setAppliedCoupon(Boolean appliedCoupon) {
        this.appliedCoupon = appliedCoupon;
    }

    public String getTncVersion() {
        return tncVersion;
    }

    public void setTncVersion(String tncVersion) {
        this.tncVersion = tncVersion;
    }

    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(Boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public Boolean getIsContactNumberVerified() {
        return isContactNumberVerified;
    }

    public void setIsContactNumberVerified(Boolean isContactNumberVerified) {
        this.isContactNumberVerified = isContactNumberVerified;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    /**
     * Joins the names with one space using Locale.US: "A" and "B" give "A B", and a null lastName
     * gives "A null".
     */
    public String getFullName() {
        return String.format(Locale.US,"%s %s",firstName,lastName);
    }

    public UserParcel() {
    }

    @Override
    public String toString() {
        return "UserParcel{" + "appliedCoupon=" + appliedCoupon + ", userId=" + userId + ", email='" + email + '\'' + ", firstName='" + firstName + '\'' + ", lastName='" + lastName + '\'' + ", role='" + role + '\'' + ", tncVersion='" + tncVersion + '\'' + ", isEmailVerified=" + isEmailVerified + ", isContactNumberVerified=" + isContactNumberVerified + ", authToken='" + authToken + '\'' + ", profilePicUrl='" + profilePicUrl + '\'' + ", loginType='" + loginType + '\'' + ", contactNumber='" + contactNumber + '\'' + ", phoneCode='" + phoneCode + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId goes through writeValue, which writes a type tag first, so a null id reads back
        // as null.
        dest.writeValue(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.role);
        // Each boolean is written as one byte, 1 or 0, and the constructor reads any nonzero byte
        // as true.
        dest.writeByte(this.appliedCoupon ? (byte) 1 : (byte) 0);
        dest.writeString(this.tncVersion);
        dest.writeByte(this.isEmailVerified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isContactNumberVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.authToken);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.loginType);
        dest.writeString(this.contactNumber);
        dest.writeString(this.phoneCode);
    }

    /**
     * Reads the fourteen values in exactly the order writeToParcel writes them; inserting a field
     * on only one side misaligns every value after it.
     */
    protected UserParcel(Parcel in) {
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.role = in.readString();
        this.appliedCoupon = in.readByte() != 0;
        this.tncVersion = in.readString();
        this.isEmailVerified = in.readByte() != 0;
        this.isContactNumberVerified = in.readByte() != 0;
        this.authToken = in.readString();
        this.profilePicUrl = in.readString();
        this.loginType = in.readString();
        this.contactNumber = in.readString();
        this.phoneCode = in.readString();
    }

    public static final Parcelable.Creator<UserParcel> CREATOR = new Parcelable.Creator<UserParcel>() {
        @Override
        public UserParcel createFromParcel(Parcel source) {
            return new UserParcel(source);
        }

        @Override
        public UserParcel[] newArray(int size) {
            return new UserParcel[size];
        }
    };
}
