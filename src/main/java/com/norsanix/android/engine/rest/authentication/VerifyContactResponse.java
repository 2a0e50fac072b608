/*
 * Gson model of the contact-number verification reply. Its public Boolean flags stay null when a
 * key is absent, and errorCode and message carry any failure.
 */
package com.norsanix.android.engine.rest.authentication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyContactResponse {

    /**
     * Boxed Boolean: a null here means the key was missing, which is different from false.
     */
    @SerializedName("verified")
    @Expose
    public Boolean verified;
    @SerializedName("whitelisted")
    @Expose
    public Boolean whitelisted;
    @SerializedName("dnd")
    @Expose
    public Boolean dnd;
    @SerializedName("errorCode")
    @Expose
    public String errorCode;
    @SerializedName("message")
    @Expose
    public String message;

    @Override
    public String toString() {
        return "VerifyContactResponse{" +
                "dnd=" + dnd +
                ", errorCode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", verified=" + verified +
                ", whitelisted=" + whitelisted +
                '}';
    }
}
