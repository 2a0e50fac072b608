/*
 * Holds the fields of an upload signature that Gson reads from JSON by their serialized names, and
 * lets the object travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the eight fields in one fixed order, and CREATOR calls that constructor when
 * a Parcel is unpacked, so the two sequences must stay in step. The getters and setters only read
 * and assign fields.
 */
package com.norsanix.Utilities.fileupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadSignature implements Parcelable {

    @SerializedName("actionUrl")
    @Expose
    private String actionUrl;
    /**
     * Boxed Integer, so an absent JSON value stays null instead of becoming 0.
     */
    @SerializedName("success_action_status")
    @Expose
    private Integer successActionStatus;

    @SerializedName("signature")
    @Expose
    private String signature;
    @SerializedName("policy")
    @Expose
    private String policy;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("acl")
    @Expose
    private String acl;

    @SerializedName("googleAccessId")
    @Expose
    private String googleAccessId;

    /**
     *
     * @return The actionUrl
     */
    public String getActionUrl() {
        return actionUrl;
    }

    /**
     *
     * @param actionUrl The actionUrl
     */
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /**
     *
     * @return The successActionStatus
     */
    public Integer getSuccessActionStatus() {
        return successActionStatus;
    }

    /**
     *
     * @param successActionStatus The success_action_status
     */
    public void setSuccessActionStatus(Integer successActionStatus) {
        this.successActionStatus = successActionStatus;
    }

    /**
     *
     * @return The signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     *
     * @param signature The signature
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     *
     * @return The policy
     */
    public String getPolicy() {
        return policy;
    }

    /**
     *
     * @param policy The policy
     */
    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /**
     *
     * @return The key
     */
    public String getKey() {
        return key;
    }

    /**
     *
     * @param key The key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     *
     * @return The contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     *
     * @param contentType The contentType
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     *
     * @return The acl
     */
    public String getAcl() {
        return acl;
    }

    /**
     *
     * @param acl The acl
     */
    public void setAcl(String acl) {
        this.acl = acl;
    }

    /**
     *
     * @return The googleAccessId
     */
    public String getGoogleAccessId() {
        return googleAccessId;
    }

    /**
     *
     * @param googleAccessId The googleAccessId
     */
    public void setGoogleAccessId(String googleAccessId) {
        this.googleAccessId = googleAccessId;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in UploadSignature(Parcel). Parcel data carries no field
     * names, so reordering lines here without the same change there puts values into the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionUrl);
        // writeValue rather than writeInt, so a null successActionStatus survives the round trip;
        // writeInt would auto-unbox and throw NullPointerException on null.
        dest.writeValue(this.successActionStatus);
        dest.writeString(this.signature);
        dest.writeString(this.policy);
        dest.writeString(this.key);
        dest.writeString(this.contentType);
        dest.writeString(this.acl);
        dest.writeString(this.googleAccessId);
    }

    /**
     * Leaves every field null; values come from Gson or from the setters.
     */
    public UploadSignature() {
    }

    protected UploadSignature(Parcel in) {
        this.actionUrl = in.readString();
        // readValue returns Object, so the result is cast back to Integer; it is null when null
        // was written.
        this.successActionStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.signature = in.readString();
        this.policy = in.readString();
        this.key = in.readString();
        this.contentType = in.readString();
        this.acl = in.readString();
        this.googleAccessId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild UploadSignature objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<UploadSignature> CREATOR = new Parcelable.Creator<UploadSignature>() {
        @Override
        public UploadSignature createFromParcel(Parcel source) {
            return new UploadSignature(source);
        }

        @Override
        public UploadSignature[] newArray(int size) {
            return new UploadSignature[size];
        }
    };
}
