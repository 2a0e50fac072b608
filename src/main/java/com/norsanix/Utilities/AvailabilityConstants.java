package com.norsanix.Utilities;

public class AvailabilityConstants {

    /**
     * State of a teacher's availability slot, as the server names it in "slotState".
     */
    public enum SlotState {
        AVAILABLE, UNAVAILABLE
    }
}
