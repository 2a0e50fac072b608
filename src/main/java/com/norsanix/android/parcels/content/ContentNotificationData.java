/*
 * Models a content notification made of a content record, its reference data and a state string.
 * The Gson annotations map JSON keys of the same names onto the three fields. The class also
 * implements Parcelable so the parsed object can be passed between Android components, writing and
 * reading the three values in one shared order.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentNotificationData implements Parcelable {

    /**
     * Expose marks the field for Gson configurations that include only exposed fields, and
     * SerializedName fixes the JSON key.
     */
    @Expose
    @SerializedName("contentInfo") private ContentParcel contentInfo;
    @Expose
    @SerializedName("referenceData") private ContentReferenceData referenceData;
    @Expose
    @SerializedName("state") private String state;

    public ContentParcel getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ContentParcel contentInfo) {
        this.contentInfo = contentInfo;
    }

    public ContentReferenceData getReferenceData() {
        return referenceData;
    }

    public void setReferenceData(ContentReferenceData referenceData) {
        this.referenceData = referenceData;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records each nested object's class name before its contents, and
     * readParcelable uses the matching class loader to rebuild it. A null nested object comes back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.contentInfo, flags);
        dest.writeParcelable(this.referenceData, flags);
        dest.writeString(this.state);
    }

    public ContentNotificationData() {
    }

    /**
     * Must read in writeToParcel's order: contentInfo, then referenceData, then state.
     */
    protected ContentNotificationData(Parcel in) {
        this.contentInfo = in.readParcelable(ContentParcel.class.getClassLoader());
        this.referenceData = in.readParcelable(ContentReferenceData.class.getClassLoader());
        this.state = in.readString();
    }

    public static final Creator<ContentNotificationData> CREATOR = new Creator<ContentNotificationData>() {
        @Override
        public ContentNotificationData createFromParcel(Parcel source) {
            return new ContentNotificationData(source);
        }

        @Override
        public ContentNotificationData[] newArray(int size) {
            return new ContentNotificationData[size];
        }
    };


    @Override
    public String toString() {
        return "ContentNotificationData{" +
                "contentInfo=" + contentInfo +
                ", referenceData=" + referenceData +
                ", state='" + state + '\'' +
                '}';
    }
}
