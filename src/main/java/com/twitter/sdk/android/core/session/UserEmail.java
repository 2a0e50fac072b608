/*
 * Holds a user's email address, serialized under the JSON key "email".
 */
package com.twitter.sdk.android.core.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserEmail implements Serializable {
    @SerializedName("email")
    public String email;
}
