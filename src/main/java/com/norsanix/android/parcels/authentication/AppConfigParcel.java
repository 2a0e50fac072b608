/*
 * Bundles app configuration (update details, feature flags, a pending-feedback flag and a support
 * email) into a Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor form a pair: the constructor reads the same four values in the same order
 * they are written. CREATOR is the hook Android uses to call that constructor when it unparcels an
 * instance.
 */
package com.norsanix.android.parcels.authentication;

import android.os.Parcel;
import android.os.Parcelable;

public class AppConfigParcel implements Parcelable {

    AppUpdateParcel appUpdateParcel;
    FeatureConfigParcel featureConfigParcel;
    boolean feedbackPending;
    String supportEmail;

    /**
     * Reads the two nested parcels first, then the flag byte, then the email, mirroring
     * writeToParcel. Each readParcelable gets its own class's loader so it can rebuild that type.
     */
    protected AppConfigParcel(Parcel in) {
        appUpdateParcel = in.readParcelable(AppUpdateParcel.class.getClassLoader());
        featureConfigParcel = in.readParcelable(FeatureConfigParcel.class.getClassLoader());
        feedbackPending = in.readByte() != 0;
        supportEmail = in.readString();
    }

    public AppUpdateParcel getAppUpdateParcel() {
        return appUpdateParcel;
    }

    public void setAppUpdateParcel(AppUpdateParcel appUpdateParcel) {
        this.appUpdateParcel = appUpdateParcel;
    }

    public FeatureConfigParcel getFeatureConfigParcel() {
        return featureConfigParcel;
    }

    public void setFeatureConfigParcel(FeatureConfigParcel featureConfigParcel) {
        this.featureConfigParcel = featureConfigParcel;
    }

    public boolean isFeedbackPending() {
        return feedbackPending;
    }

    public void setFeedbackPending(boolean feedbackPending) {
        this.feedbackPending = feedbackPending;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    @Override
    public String toString() {
        return "AppConfigParcel{" + "appUpdateParcel=" + appUpdateParcel + ", featureConfigParcel=" + featureConfigParcel + ", feedbackPending=" + feedbackPending + ", supportEmail='" + supportEmail + '\'' + '}';
    }

    public AppConfigParcel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both nested objects are written with flags 0. A null nested object is written as a null
        // marker and reads back as null.
        dest.writeParcelable(appUpdateParcel, 0);
        dest.writeParcelable(featureConfigParcel, 0);
        // The boolean is stored as one byte, 1 or 0, and the constructor treats any nonzero byte
        // as true.
        dest.writeByte((byte) (feedbackPending ? 1 : 0));
        dest.writeString(supportEmail);
    }

    public static final Parcelable.Creator<AppConfigParcel> CREATOR = new Parcelable.Creator<AppConfigParcel>() {
        @Override
        public AppConfigParcel createFromParcel(Parcel in) {
            return new AppConfigParcel(in);
        }

        @Override
        public AppConfigParcel[] newArray(int size) {
            return new AppConfigParcel[size];
        }
    };
}
