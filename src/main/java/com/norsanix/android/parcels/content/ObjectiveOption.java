/*
 * Describes one answer option by an int index, a label and a text, read from JSON by Gson and
 * carried between components as a Parcelable. writeToParcel writes index, label and text in that
 * order, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObjectiveOption implements Parcelable {

    public static final Parcelable.Creator<ObjectiveOption> CREATOR =
            new Parcelable.Creator<ObjectiveOption>() {
                @Override
                public ObjectiveOption createFromParcel(Parcel parcel) {
                    return new ObjectiveOption(parcel);
                }

                @Override
                public ObjectiveOption[] newArray(int i) {
                    return new ObjectiveOption[i];
                }
            };
    /**
     * These fields are package-private, so other classes in this package can read or set them
     * directly without the accessors.
     */
    @SerializedName("index")
    @Expose
    int index;
    @SerializedName("label")
    @Expose
    String label;
    @SerializedName("text")
    @Expose
    String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // index is a primitive int and always written; label and text may be null, which
        // writeString preserves.
        parcel.writeInt(this.index);
        parcel.writeString(this.label);
        parcel.writeString(this.text);
    }

    public ObjectiveOption() {
    }

    protected ObjectiveOption(Parcel parcel) {
        // Reads in the same order as writeToParcel, int first then the two strings; a mismatch
        // would misread every field.
        this.index = parcel.readInt();
        this.label = parcel.readString();
        this.text = parcel.readString();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ObjectiveOption{" +
                "index=" + index +
                ", label='" + label + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
