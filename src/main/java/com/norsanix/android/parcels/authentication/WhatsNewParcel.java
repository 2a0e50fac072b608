/*
 * Holds two strings, a title and a description, as a Parcelable. writeToParcel writes title then
 * description, and the Parcel constructor reads them back in that order.
 */
package com.norsanix.android.parcels.authentication;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsNewParcel implements Parcelable {

    private String title;

    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so either field may be
        // unset.
        dest.writeString(title);
        dest.writeString(description);
    }

    public WhatsNewParcel() {
    }

    protected WhatsNewParcel(Parcel in) {
        title = in.readString();
        description = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WhatsNewParcel> CREATOR = new Parcelable.Creator<WhatsNewParcel>() {
        @Override
        public WhatsNewParcel createFromParcel(Parcel source) {
            return new WhatsNewParcel(source);
        }

        @Override
        public WhatsNewParcel[] newArray(int size) {
            return new WhatsNewParcel[size];
        }
    };
}
