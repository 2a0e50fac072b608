package com.norsanix.Utilities;

/**
 * Formats times for display.
 */
public interface TimeFormatter {
    /**
     * Use this method to format date.
     * @param millis
     * @return formatted string
     */
    public String getFormattedDate(long millis);

    /**
     * Use this method to format time.
     * @param millis
     * @return formatted string
     */
    public String getFormattedTime(long millis);
}
