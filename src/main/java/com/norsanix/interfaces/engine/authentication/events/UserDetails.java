/*
 * Mutable record of a signed-in user's profile and credentials: id, names, role, token,
 * verification flags, contact details and login type. Every field is nullable with no validation,
 * and setters store whatever they are given; toString renders all fourteen fields.
 */
package com.norsanix.interfaces.engine.authentication.events;

public class UserDetails {
    /**
     * Boxed Long, null until setUserId runs; compare values with equals, because == on two boxed
     * Longs compares references.
     */
    private Long userId;
    private String email;
    private String firstName;
    private String lastName;
    private String role;
    /**
     * Boxed Boolean, like the two verification flags, so it reads null until set; unboxing it into
     * a boolean before then throws NullPointerException.
     */
    private Boolean appliedCoupon;
    private String authToken;
    /**
     * The only field with a non-null initial value, so getTncVersion returns this literal until
     * setTncVersion replaces it; every other field starts null.
     */
    private String tncVersion = "useless";
    private Boolean isEmailVerified;
    private Boolean isContactNumberVerified;
    private String profilePicUrl;
    private String loginType;
    /**
     * contactNumber and phoneCode are stored separately with no format check; nothing here joins
     * them.
     */
    private String contactNumber;
    private String phoneCode;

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

    public Boolean getAppliedCoupon() {
        return appliedCoupon;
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

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public String toString() {
        // Lists fields in a fixed order beginning with appliedCoupon rather than declaration
        // order; strings are wrapped in single quotes, Booleans and the Long are not, and unset
        // values print as null, e.g. firstName='null'.
        return "UserDetails{" +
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
