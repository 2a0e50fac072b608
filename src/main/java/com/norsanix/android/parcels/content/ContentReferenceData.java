/*
 * Wraps one nested TestAttemptParcel read by Gson from the JSON key CMDS_ATTEMPT and passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor move that single
 * nested object, and CREATOR sends unparceling to the constructor.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentReferenceData implements Parcelable {

    public static final Parcelable.Creator<ContentReferenceData> CREATOR =
            new Parcelable.Creator<ContentReferenceData>() {
                @Override
                public ContentReferenceData createFromParcel(Parcel parcel) {
                    return new ContentReferenceData(parcel);
                }

                @Override
                public ContentReferenceData[] newArray(int i) {
                    return new ContentReferenceData[i];
                }
            };

    @SerializedName("CMDS_ATTEMPT")
    @Expose
    private TestAttemptParcel cmdsAttempt;

    public TestAttemptParcel getCmdsAttempt() {
        return cmdsAttempt;
    }

    public void setCmdsAttempt(TestAttemptParcel cmdsAttempt) {
        this.cmdsAttempt = cmdsAttempt;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeParcelable records the object's class name before its contents and accepts null, so
        // an absent attempt round-trips as null.
        parcel.writeParcelable(this.cmdsAttempt, i);
    }

    public ContentReferenceData() {
    }

    protected ContentReferenceData(Parcel parcel) {
        // Supplies TestAttemptParcel's class loader so the class name recorded by writeParcelable
        // can be resolved when reading.
        this.cmdsAttempt = parcel.readParcelable(TestAttemptParcel.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ContentReferenceData{" +
                "cmdsAttempt=" + cmdsAttempt +
                '}';
    }
}
