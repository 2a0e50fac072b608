/*
 * Holds one user record that Gson fills from JSON, binding each field to the JSON key named in its
 * @SerializedName. The class has getters and no setters, so its values come from deserialization.
 * @Expose changes nothing unless the Gson instance is built to exclude fields without it.
 */
package com.norsanix.android.engine.rest.authentication.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class User {

    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    /**
     * The JSON key carries an "is" prefix that the field name drops. The Boolean wrapper stays
     * null when the key is absent, so unboxing it to boolean would throw.
     */
    @SerializedName("isContactNumberVerified")
    @Expose
    private Boolean contactNumberVerified;
    @SerializedName("isEmailVerified")
    @Expose
    private Boolean emailVerified;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("profilePicUrl")
    @Expose
    private String profilePicUrl;
    @SerializedName("userId")
    @Expose
    private Long userId;
    
    /**
     * Gson runs field initializers through the implicit no-arg constructor, so a missing key
     * leaves an empty list, while an explicit JSON null sets the field to null.
     */
    @Expose
    @SerializedName("languagePrefs")
	private List<String> languagePrefs = new ArrayList<>();

    /**
     *
     * @return The contactNumber
     */
    public String getContactNumber() {
        return contactNumber;
    }

    /**
     *
     * @return The email
     */
    public String getEmail() {
        return email;
    }

    /**
     *
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     *
     * @return The contactNumberVerified
     */
    public Boolean getContactNumberVerified() {
        return contactNumberVerified;
    }

    /**
     *
     * @return The emailVerified
     */
    public Boolean getEmailVerified() {
        return emailVerified;
    }

    /**
     *
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     *
     * @return The profilePicUrl
     */
    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     *
     * @return The userId
     */
    public Long getUserId() {
        return userId;
    }


}
