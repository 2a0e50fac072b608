/*
 * Stores a mutable integer point that can be parcelled, compared by value, shifted and formatted
 * as an "x,y" string.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

public class CoordinateParcel implements Parcelable {
    public static final Parcelable.Creator<CoordinateParcel> CREATOR = new Parcelable.Creator<CoordinateParcel>() {
        @Override
        public CoordinateParcel createFromParcel(Parcel source) {
            return new CoordinateParcel(source);
        }

        @Override
        public CoordinateParcel[] newArray(int size) {
            return new CoordinateParcel[size];
        }
    };
    public int x;
    public int y;

    //Round the x and y to integer coordinates.
    public CoordinateParcel(float x, float y) {
        // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
        this.x = Math.round(x);
        this.y = Math.round(y);
    }

    public CoordinateParcel(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads x then y, the order writeToParcel writes them.
     */
    private CoordinateParcel(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
    }

    public CoordinateParcel() {

    }

    public void add(int dx, int dy) {
        x += dx;
        y += dy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CoordinateParcel that = (CoordinateParcel) o;

        if (x != that.x) return false;
        return y == that.y;

    }

    @Override
    public int hashCode() {
        // Hashes the text "x y", so (3, 4) hashes as "3 4", and equal points give equal text and
        // therefore equal hashes. Because add and copy change x and y, a point must not be changed
        // while it sits in a HashSet or serves as a HashMap key.
        String temp = x + " " + y;
        return temp.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    @Override
    public String toString() {
        return "CoordinateParcel{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    public String toJsonString() {
        return x + "," + y;
    }

    public void copy(CoordinateParcel coordinate) {
        this.x = coordinate.x;
        this.y = coordinate.y;
    }


}
