/*
 * Holds a pair of nullable Float mark values, positive and negative, filled by Gson or by the
 * two-argument constructor and carried between components as a Parcelable. writeToParcel writes
 * positive then negative, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MarksParcel implements Parcelable {
    
    public static final Parcelable.Creator<MarksParcel> CREATOR =
            new Parcelable.Creator<MarksParcel>() {
                @Override
                public MarksParcel createFromParcel(Parcel parcel) {
                    return new MarksParcel(parcel);
                }

                @Override
                public MarksParcel[] newArray(int i) {
                    return new MarksParcel[i];
                }
            };
    
    @SerializedName("positive")
    @Expose
    private Float positive;
    @SerializedName("negative")
    @Expose
    private Float negative;

    /**
     * Sets both values in one call; the no-arg constructor further down leaves both null for Gson
     * to fill.
     */
    public MarksParcel(Float positive, Float negative) {
        this.positive = positive;
        this.negative = negative;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue tags each Float with its type so a null mark is written and read back as
        // null, which writeFloat could not do.
        parcel.writeValue(this.positive);
        parcel.writeValue(this.negative);
    }

    public MarksParcel() {
    }

    protected MarksParcel(Parcel parcel) {
        // Must read positive before negative to match the write order above; swapping them would
        // silently exchange the two values.
        this.positive = (Float) parcel.readValue(Float.class.getClassLoader());
        this.negative = (Float) parcel.readValue(Float.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "MarksParcel{" +
                "positive=" + positive +
                ", negative=" + negative +
                '}';
    }
}
