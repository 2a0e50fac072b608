/*
 * Carries feature switches and help-video links; Gson fills it from JSON, and it is passed between
 * Android components as a Parcelable. Field initializers set the defaults: session and contact
 * verification on, ask-doubt and cmds off, and both video strings null. writeToParcel and the
 * Parcel constructor move the six fields in the same order. Each Boolean goes through writeValue,
 * so a null value survives the round trip.
 */
package com.norsanix.android.parcels.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureConfigParcel implements Parcelable {

    /**
     * The defaults apply when Gson builds the object through the no-arg constructor and the JSON
     * lacks the matching key.
     */
    @Expose
    @SerializedName("session")
    private Boolean sessionEnabled = true;

    /**
     * Mapped from the JSON key veirfyContact; unlike the other fields, it is public.
     */
    @Expose
    @SerializedName("veirfyContact")
    public Boolean verifyContact = true;

    @Expose
    @SerializedName("enableAskDoubt")
    private Boolean enableAskDoubt = false;

    @Expose
    @SerializedName("cmds")
    private Boolean cmds = false;

    @Expose
    @SerializedName("teacherCmdsHelpVideo")
    private String teacherCmdsHelpVideo;

    @Expose
    @SerializedName("studentCmdsHelpVideo")
    private String studentCmdsHelpVideo;

    /**
     * Unboxes sessionEnabled, so a null value, such as one read back from a parcel that carried
     * null, throws NullPointerException.
     */
    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    /**
     * Takes a primitive boolean, so this setter can never store null.
     */
    public void setSession(boolean session) {
        this.sessionEnabled = session;
    }

    @Override
    public String toString() {
        return "FeatureConfigParcel{" + "session=" + sessionEnabled + ", verifyContact=" + verifyContact + ", enableAskDoubt=" + enableAskDoubt + ", cmds=" + cmds + ", teacherCmdsHelpVideo='" + teacherCmdsHelpVideo + '\'' + ", studentCmdsHelpVideo='" + studentCmdsHelpVideo + '\'' + '}';
    }

    /**
     * Returns verifyContact and, like isSessionEnabled, throws NullPointerException if the field
     * holds null.
     */
    public boolean shouldShowVerifyContactPostSignup() {
        return verifyContact;
    }

    public void setVerifyContact(boolean verifyContact) {
        this.verifyContact = verifyContact;
    }

    public Boolean getEnableAskDoubt() {
        return enableAskDoubt;
    }

    public void setEnableAskDoubt(Boolean enableAskDoubt) {
        this.enableAskDoubt = enableAskDoubt;
    }

    public Boolean getCmds() {
        return cmds;
    }

    public void setCmds(Boolean cmds) {
        this.cmds = cmds;
    }

    public String getTeacherCmdsHelpVideo() {
        return teacherCmdsHelpVideo;
    }

    public void setTeacherCmdsHelpVideo(String teacherCmdsHelpVideo) {
        this.teacherCmdsHelpVideo = teacherCmdsHelpVideo;
    }

    public String getStudentCmdsHelpVideo() {
        return studentCmdsHelpVideo;
    }

    public void setStudentCmdsHelpVideo(String studentCmdsHelpVideo) {
        this.studentCmdsHelpVideo = studentCmdsHelpVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be added at the same position here and in the Parcel constructor, or
        // every later value is read into the wrong field.
        dest.writeValue(sessionEnabled);
        dest.writeValue(verifyContact);
        dest.writeValue(enableAskDoubt);
        dest.writeValue(cmds);
        dest.writeString(teacherCmdsHelpVideo);
        dest.writeString(studentCmdsHelpVideo);
    }

    public FeatureConfigParcel() {
    }

    protected FeatureConfigParcel(Parcel in) {
        sessionEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        verifyContact = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableAskDoubt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cmds = (Boolean) in.readValue(Boolean.class.getClassLoader());
        teacherCmdsHelpVideo = in.readString();
        studentCmdsHelpVideo = in.readString();
    }

    public static final Parcelable.Creator<FeatureConfigParcel> CREATOR = new Parcelable.Creator<FeatureConfigParcel>() {
        @Override
        public FeatureConfigParcel createFromParcel(Parcel source) {
            return new FeatureConfigParcel(source);
        }

        @Override
        public FeatureConfigParcel[] newArray(int size) {
            return new FeatureConfigParcel[size];
        }
    };
}
