/*
 * View saved state that carries one presenter id alongside the superclass state, so a recreated
 * custom view can fetch its presenter from PresenterManager. writeToParcel writes the superclass
 * data and then the long, and the Parcel constructor reads them back in that same order.
 */
package com.norsanix.android.ui.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class MvpSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<MvpSavedState> CREATOR
            = new Parcelable.Creator<MvpSavedState>() {

        @Override
        public MvpSavedState createFromParcel(Parcel in) {
            return new MvpSavedState(in);
        }

        @Override
        public MvpSavedState[] newArray(int size) {
            return new MvpSavedState[size];
        }
    };
    /**
     * Zero means no id was set; PresenterManager never issues 0.
     */
    long presenterId = 0;

    protected MvpSavedState(Parcel in) {
        super(in);
        // Must mirror writeToParcel: superclass state first, then this long.
        presenterId = in.readLong();
    }

    public MvpSavedState(Parcelable superState) {
        super(superState);

    }

    public void setPresenterId(long presenterId) {
        this.presenterId = presenterId;
    }

    public long getPresenterId() {
        return presenterId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(presenterId);
    }
}
