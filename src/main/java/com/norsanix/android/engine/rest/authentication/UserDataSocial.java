/*
 * Gson model of the social-login reply: the session auth token, the terms version, whether email
 * and phone are verified, and the user's details. Gson fills the private fields by reflection from
 * the @SerializedName keys. Any key missing from the reply leaves its field null, including the
 * Boolean flags and the Long id. The getters return the stored values unchanged.
 */
package com.norsanix.android.engine.rest.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDataSocial {

    @SerializedName("authToken")
    @Expose
    private String authToken;

    @SerializedName("tncVersion")
    @Expose
    private String tncVersion;

    /**
     * Boxed Boolean, so an absent key gives null; test it with Boolean.TRUE.equals rather than
     * unboxing, which would throw a NullPointerException.
     */
    @SerializedName("isEmailVerified")
    @Expose
    private Boolean isEmailVerified;

    @SerializedName("isContactNumberVerified")
    @Expose
    private Boolean isContactNumberVerified;

    /**
     * Long rather than long, so a reply without userId leaves null instead of 0.
     */
    @SerializedName("userId")
    @Expose
    private Long userId;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("role")
    @Expose
    private String role;

    @SerializedName("creationTime")
    @Expose
    private Long creationTime;

    @SerializedName("profilePicUrl")
    @Expose
    private String profilePicUrl;

    public String getAuthToken() {
        return authToken;
    }

    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public Boolean getIsContactNumberVerified() {
        return isContactNumberVerified;
    }

    public Long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRole() {
        return role;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    @Override
    public String toString() {
        // The string includes authToken, tncVersion and creationTime, so it shows every parsed
        // field.
        return "UserDataSocial{" +
                "authToken='" + authToken + '\'' +
                ", tncVersion='" + tncVersion + '\'' +
                ", isEmailVerified=" + isEmailVerified +
                ", isContactNumberVerified=" + isContactNumberVerified +
                ", userId=" + userId +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", role='" + role + '\'' +
                ", creationTime=" + creationTime +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                '}';
    }
}
