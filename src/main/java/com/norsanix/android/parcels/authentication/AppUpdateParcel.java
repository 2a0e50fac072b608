/*
 * Holds an app update notice, made of a message plus flags for whether an update is available and
 * whether it is forced. Gson fills it from JSON, and it is passed between Android components as a
 * Parcelable.
 */
package com.norsanix.android.parcels.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdateParcel implements Parcelable {

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Boxed Boolean, so a key missing from the JSON leaves this field null rather than false.
     */
    @Expose
    @SerializedName("update_available")
    private Boolean updateAvailable;

    @Expose
    @SerializedName("should_force_update")
    private Boolean shouldForceUpdate;

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public Boolean getShouldForceUpdate() {
        return shouldForceUpdate;
    }

    public void setShouldForceUpdate(Boolean shouldForceUpdate) {
        this.shouldForceUpdate = shouldForceUpdate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AppUpdateParcel{" + "message='" + message + '\'' + ", updateAvailable=" + updateAvailable + ", shouldForceUpdate=" + shouldForceUpdate + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is updateAvailable, shouldForceUpdate, message, which is not the field
        // declaration order. writeValue keeps a null Boolean distinct from false.
        dest.writeValue(updateAvailable);
        dest.writeValue(shouldForceUpdate);
        dest.writeString(message);
    }

    public AppUpdateParcel() {
    }

    /**
     * Reads in exactly the write order; changing one side without the other shifts every later
     * value.
     */
    protected AppUpdateParcel(Parcel in) {
        updateAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        shouldForceUpdate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        message = in.readString();
    }

    public static final Parcelable.Creator<AppUpdateParcel> CREATOR = new Parcelable.Creator<AppUpdateParcel>() {
        @Override
        public AppUpdateParcel createFromParcel(Parcel source) {
            return new AppUpdateParcel(source);
        }

        @Override
        public AppUpdateParcel[] newArray(int size) {
            return new AppUpdateParcel[size];
        }
    };
}
