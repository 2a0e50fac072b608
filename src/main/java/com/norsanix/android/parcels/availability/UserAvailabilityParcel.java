package com.norsanix.android.parcels.availability;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.AppUtils;
import com.norsanix.android.ui.calendar.CalendarEvents;

import java.util.Calendar;

/**
 * Parcel holding a single user availability slot.
 */

public class UserAvailabilityParcel extends CalendarEvents implements Parcelable {

    /**
     * Start time for a particular availability slot
     */
    private long startTimeLong;

    /**
     * Endtime for a particular availability slot
     */
    private long endTimeLong;

    /**
     * Default constructor
     */
    public UserAvailabilityParcel() {
        super();
    }

    /**
     * Ctor
     * @param startTime start time of the slot
     * @param endTime end time of the slot
     */
    public UserAvailabilityParcel(long eventID, Calendar startTime,
                                  Calendar endTime, String name,
                                  boolean allDay) {
        // The superclass keeps the Calendar objects. The millisecond values here are taken from
        // those same calendars, so both match at construction time.
        super(eventID, name, startTime, endTime, allDay, false);
        this.startTimeLong = startTime.getTimeInMillis();
        this.endTimeLong = endTime.getTimeInMillis();
    }

    /**
     * Constructor for reading the data
     * @param in parcel input
     */
    public UserAvailabilityParcel(Parcel in) {
        // Reads must follow the order used in writeToParcel: start time first, then end time.
        this.startTimeLong = in.readLong();
        this.endTimeLong = in.readLong();
        setId(in.readLong());
        setName(in.readString());
        setAllDay(in.readByte() != 0);
        // The calendars are rebuilt from the two millisecond values.
        setStartTimeCalendar(AppUtils.getNormalizedCalendar(startTimeLong));
        setEndTimeCalendar(AppUtils.getNormalizedCalendar(endTimeLong));
    }

    /**
     * Returns the start time for the availability
     * @return start time in milliseconds
     */
    public long getStartTimeLong() {
        return startTimeLong;
    }

    /**
     * Sets the start time for the availability.
     * @param startTimeLong start time in milliseconds
     */
    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    /**
     * Returns the end time for the availability
     * @return end time in milliseconds
     */
    public long getEndTimeLong() {
        return endTimeLong;
    }

    /**
     * Sets the end time for the availability
     * @param endTimeLong end time in milliseconds
     */
    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this same order.
        dest.writeLong(this.startTimeLong);
        dest.writeLong(this.endTimeLong);
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeByte((byte) (isAllDay() ? 1 : 0));
    }

    /**
     * Parcel Creator
     */
    public static final Creator<UserAvailabilityParcel> CREATOR = new Creator<UserAvailabilityParcel>() {

        /**
         * Returns the parcel object
         * @param in input parcel
         * @return output Parcel
         */
        @Override
        public UserAvailabilityParcel createFromParcel(Parcel in) {
            // Rebuilds the slot through the Parcel constructor.
            return new UserAvailabilityParcel(in);
        }

        @Override
        public UserAvailabilityParcel[] newArray(int size) {
            return new UserAvailabilityParcel[size];
        }
    };

}
