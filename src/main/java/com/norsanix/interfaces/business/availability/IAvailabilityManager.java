/*
 * Declares two void operations, each keyed by a user id and a start/end time range, so any results
 * cannot come back as return values.
 */
package com.norsanix.interfaces.business.availability;

import com.norsanix.android.parcels.availability.UserAvailabilityParcel;

import java.util.ArrayList;

public interface IAvailabilityManager{
    void markUserAvailability(String userName, long userId, long startTime, long endTime,long[] timeStamps,ArrayList<UserAvailabilityParcel> items);
    void getUserAvailability(long userId, long startTime, long endTime);
}
