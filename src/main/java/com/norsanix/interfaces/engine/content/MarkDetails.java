/*
 * Carries a question's positive and negative mark values as read from JSON by Gson; both are boxed
 * Floats that stay null when their keys are missing.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MarkDetails {

    @SerializedName("positive")
    @Expose
    private Float positive;
    @SerializedName("negative")
    @Expose
    private Float negative;

    public Float getPositive() {
        return positive;
    }

    public void setPositive(Float positive) {
        this.positive = positive;
    }

    public Float getNegative() {
        return negative;
    }

    public void setNegative(Float negative) {
        this.negative = negative;
    }

}
