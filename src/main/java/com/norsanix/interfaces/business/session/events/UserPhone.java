/*
 * Holds one phone number and its four status flags, mapped to JSON by Gson through the serialized
 * name on each field. Getters and setters pass values straight through, and toString prints every
 * field, including nulls.
 */
package com.norsanix.interfaces.business.session.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPhone {

    @Expose
    @SerializedName("number")
    private String number;
    /**
     * Stored as dnd but read and written in JSON as isDND, while the getter and setter use the DND
     * spelling.
     */
    @Expose
    @SerializedName("isDND")
    private Boolean dnd;
    /**
     * The flags are boxed Booleans, so a key absent from the JSON leaves null, and unboxing that
     * null in a condition throws a NullPointerException.
     */
    @Expose
    @SerializedName("isWhitelisted")
    private Boolean whitelisted;
    @Expose
    @SerializedName("isVerified")
    private Boolean verified;
    @Expose
    @SerializedName("isActiveForCall")
    private Boolean activeForCall;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getDND() {
        return dnd;
    }

    public void setDND(Boolean dnd) {
        this.dnd = dnd;
    }

    public Boolean getWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(Boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean getActiveForCall() {
        return activeForCall;
    }

    public void setActiveForCall(Boolean activeForCall) {
        this.activeForCall = activeForCall;
    }

    @Override
    public String toString() {
        return "UserPhone{"
                + "number='" + number + '\''
                + ", isDND=" + dnd
                + ", isWhitelisted=" + whitelisted
                + ", isVerified=" + verified
                + ", isActiveForCall=" + activeForCall
                + '}';
    }

}
