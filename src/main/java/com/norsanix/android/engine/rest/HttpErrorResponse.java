/*
 * A Gson model of an error body. It prefers errorMessage and falls back to message, which may also
 * be null.
 */
package com.norsanix.android.engine.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HttpErrorResponse {

    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    @SerializedName("message")
    @Expose
    private String message;

    public String getErrorMessage() {
        return (errorMessage == null) ? message : errorMessage;
    }
}
