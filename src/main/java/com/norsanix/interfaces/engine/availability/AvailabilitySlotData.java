/*
 * Gson-mapped value for an availability window: start and end times, slot duration, a slot state
 * and an array of longs, with plain accessors.
 */
package com.norsanix.interfaces.engine.availability;

import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.AvailabilityConstants;

public class AvailabilitySlotData {
    /**
     * Each SerializedName repeats its field name, so the JSON keys stay fixed even if a field is
     * renamed.
     */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("slotState")
    private AvailabilityConstants.SlotState slotState;
    @SerializedName("slotDuration")
    private long slotDuration;
    /**
     * Null until set, unlike the primitive long fields, which default to 0.
     */
    @SerializedName("bitSetLongArray")
    private long[] bitSetLongArray;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public AvailabilityConstants.SlotState getSlotState() {
        return slotState;
    }

    public void setSlotState( AvailabilityConstants.SlotState slotState) {
        this.slotState = slotState;
    }

    public long getSlotDuration() {
        return slotDuration;
    }

    public void setSlotDuration(long slotDuration) {
        this.slotDuration = slotDuration;
    }

    /**
     * Returns the stored array itself, so writes through it change this object; the setter
     * likewise keeps the caller's array rather than a copy.
     */
    public long[] getBitSetLongArray() {
        return bitSetLongArray;
    }

    public void setBitSetLongArray(long[] bitSetLongArray) {
        this.bitSetLongArray = bitSetLongArray;
    }





}
