/*
 * Gson model for the forgot-password reply: a public error code and message.
 */
package com.norsanix.android.engine.rest.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse {

    @SerializedName("errorCode")
    @Expose
    public String errorCode;

    @SerializedName("message")
    @Expose
    public String message;

}
