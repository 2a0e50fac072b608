package com.norsanix.Utilities;

/**
 * Unit values are int milliseconds, e.g. MINUTE = 60 * 1000 = 60000.
 */
public class TimeUtils {
    /**
     * define various constants for time units
     */
    public static class Unit {
        // milliseconds in a second
        public static final int SECOND = 1*1000;
        // milliseconds in a minute
        public static final int MINUTE = 60*SECOND;
    }
}
