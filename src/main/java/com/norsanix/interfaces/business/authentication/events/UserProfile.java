/*
 * Mutable user profile: id, email, names, role, auth token, terms version, two verification flags,
 * a coupon flag, a picture URL, the login type and phone details. Setters store values unchanged.
 * The three Boolean getters turn a null field into false, so callers never receive null from them,
 * while toString prints the raw fields and shows null for unset ones. No equals or hashCode is
 * defined, so instances compare by identity.
 */
package com.norsanix.interfaces.business.authentication.events;

public class UserProfile {

    /**
     * Boxed Long, so an absent id is null rather than 0.
     */
    private Long userId;
    private String email;
    private String firstName;
    private String lastName;
    private String role;
    /**
     * Boxed Booleans allow an unset state; the getters below decide how that state reads.
     */
    private Boolean appliedCoupon;
    private String authToken;
    private String tncVersion;
    private Boolean isEmailVerified;
    private Boolean isContactNumberVerified;
    private String profilePicUrl;
    private String loginType;
    private String contactNumber;
    private String phoneCode;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(final String loginType) {
        this.loginType = loginType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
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
     * Returns false when unset; for example, a fresh UserProfile gives false here while toString
     * shows appliedCoupon=null.
     */
    public Boolean getAppliedCoupon() {
        return (appliedCoupon == null) ? false : appliedCoupon;
    }

    public void setAppliedCoupon(Boolean appliedCoupon) {
        this.appliedCoupon = appliedCoupon;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getTncVersion() {
        return tncVersion;
    }

    public void setTncVersion(String tncVersion) {
        this.tncVersion = tncVersion;
    }

    public Boolean getIsEmailVerified() {
        return (isEmailVerified == null) ? false : isEmailVerified;
    }

    public void setIsEmailVerified(Boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }


    /**
     * Setting null through the setter also reads back as false here.
     */
    public Boolean getIsContactNumberVerified() {
        return (isContactNumberVerified == null) ? false : isContactNumberVerified;
    }

    public void setIsContactNumberVerified(Boolean isContactNumberVerified) {
        this.isContactNumberVerified = isContactNumberVerified;
    }

    public String getContactNumber() { return contactNumber; }

    public void setContactNumber(final String contactNumber) { this.contactNumber = contactNumber; }

    public String getPhoneCode() { return phoneCode; }

    public void setPhoneCode(final String phoneCode) { this.phoneCode = phoneCode; }

    /**
     * Reads the fields directly rather than through the getters, so an unset flag shows as null
     * here but as false from its getter.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "appliedCoupon=" + appliedCoupon +
                ", userId=" + userId +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", role='" + role + '\'' +
                ", authToken='" + authToken + '\'' +
                ", tncVersion='" + tncVersion + '\'' +
                ", isEmailVerified=" + isEmailVerified +
                ", isContactNumberVerified=" + isContactNumberVerified +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", loginType='" + loginType + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                '}';
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

}
