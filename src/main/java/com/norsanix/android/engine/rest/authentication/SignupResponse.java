/*
 * Gson model of the signup reply. Gson fills the private fields by reflection, using the
 * @SerializedName keys; a key missing from the JSON leaves its field null. The getters only return
 * stored values. toString prints every field, including creationTime, which has no getter.
 */
package com.norsanix.android.engine.rest.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignupResponse {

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

    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;

    @SerializedName("phoneCode")
    @Expose
    private String phoneCode;

    /**
     * Set together with message when the server reports a failure; the user fields may then be
     * null.
     */
    @SerializedName("errorCode")
    @Expose
    private String errorCode;

    @SerializedName("message")
    @Expose
    private String message;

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

    public String getContactNumber() {
        return contactNumber;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Any missing key shows up as null in this string, which helps when logging partial
        // replies.
        return "SignupResponse{" +
                "contactNumber='" + contactNumber + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + message + '\'' +
                ", userId=" + userId +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", role='" + role + '\'' +
                ", creationTime=" + creationTime +
                ", phoneCode='" + phoneCode + '\'' +
                '}';
    }
}
