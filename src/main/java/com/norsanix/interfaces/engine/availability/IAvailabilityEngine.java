/*
 * Declares fetching a user's availability for a start/end time range and slot duration, marking
 * availability with a long array and a parcel list, and lifecycle hooks.
 */
package com.norsanix.interfaces.engine.availability;

import com.norsanix.android.parcels.availability.UserAvailabilityParcel;

import java.util.ArrayList;

public interface IAvailabilityEngine {

    public void getUserAvailability(long startTime, long endTime, long slotDuration);

    public void markUserAvailability(String sessionServerURL, long startTime, long endTime, long slotDuration, long[] bitSetLongArray, ArrayList<UserAvailabilityParcel> userAvailabilityParcelArrayList);

    public void onStart();

    public void onStop();
}
