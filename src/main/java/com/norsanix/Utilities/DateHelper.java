/*
 * Static calendar helpers for scheduling: millisecond constants, day-level comparisons of Calendar
 * fields, clearing a Calendar to midnight, 12-hour time labels, tests of CalendarEvents against a
 * month or a time range, sorting events, and splitting a formatted date string onto two lines. The
 * methods share no state. setCalendarDefaultValue and formatTimeWithFullTime change the Calendar
 * passed in, so a caller that needs the original value should pass a copy. The day comparisons
 * read each Calendar's own fields, so results only line up when both calendars use the same time
 * zone.
 */
package com.norsanix.Utilities;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.ui.calendar.CalendarEvents;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Date helper class providing various utility functions and constants related to date/time.
 * </p>
 */
public class DateHelper {
    /**
     * Tag passed to Log.d in formatTimeResolvedConflicts.
     */
    private static final String logTag = DateHelper.class.getSimpleName();

    // Time Constants
    public static final int ONE_SECOND_IN_MILLI = 1000;
    public static final int ONE_MIN_IN_MILLI = ONE_SECOND_IN_MILLI * 60;
    public static final int QUARTER_HOUR_MARK = 15;
    public static final int HALF_HOUR_MARK = 30;
    public static final int THREE_FOURTH_HOUR_MARK = 45;
    /**
     * 15 * 1000 * 60 = 900,000 ms, fifteen minutes.
     */
    public static final int FIFTEEN_MINS_MILLI = QUARTER_HOUR_MARK * ONE_SECOND_IN_MILLI * 60;
    public static final int ONE_HOUR_IN_MILLI = ONE_SECOND_IN_MILLI * 60 * 60;
    /**
     * 60 * 1000 * 60 = 3,600,000 ms, the same value as ONE_HOUR_IN_MILLI.
     */
    public static final int MINIMUM_SESSION_DURATION = 60 * ONE_SECOND_IN_MILLI * 60;
    /**
     * 24 * 1000 * 60 * 60 = 86,400,000, which is still below the int limit of about 2.1 billion,
     * so the int multiplication does not overflow.
     */
    public static final int DAYS_CONVERSION = 24 * ONE_SECOND_IN_MILLI * 60 * 60;
    public static final float HOURS_IN_A_DAY = 24f;
    /**
     * The 24l literal makes the whole product long arithmetic; the value equals DAYS_CONVERSION
     * but is typed long.
     */
    public static final long ONE_DAY_IN_MILLI = ((24l * 60 * 60 * 1000));

    /**
     * True when the year, month and day-of-month fields are all equal; time of day is ignored.
     */
    public static boolean sameDate(Calendar calA, Calendar calB) {
        return (calA.get(Calendar.MONTH) == calB.get(Calendar.MONTH)
                && calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_MONTH) == calB.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean beforeDate(Calendar calA, Calendar calB) {
        // Orders by year, then month, then day; e.g. same year and month with days 4 and 9 is true
        // through the last clause, while a later year for calA fails every clause, and equal dates
        // give false.
        return (calA.get(Calendar.YEAR) < calB.get(Calendar.YEAR)
                || (calA.get(Calendar.YEAR) <= calB.get(Calendar.YEAR)
                && calA.get(Calendar.MONTH) < calB.get(Calendar.MONTH))
                || (calA.get(Calendar.MONTH) <= calB.get(Calendar.MONTH)
                && calA.get(Calendar.YEAR) <= calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_MONTH) < calB.get(Calendar.DAY_OF_MONTH)));

    }

    /**
     * Clears the time fields in place and returns the same instance. HOUR is the 12-hour field, so
     * AM_PM must also be set to AM; without that a PM calendar would land on noon instead of
     * midnight.
     */
    public static Calendar setCalendarDefaultValue(final Calendar date) {
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.AM_PM, Calendar.AM);
        return date;
    }

    /**
     * Get today's calendar object.
     *
     * @return calendar object with the time being midnight.
     */
    public static Calendar getToday() {
        // Same clearing as setCalendarDefaultValue, applied to a fresh instance for the current
        // moment in the default time zone and locale.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.AM_PM, Calendar.AM);
        return today;
    }

    public static int convertMillisToMins(long millis) {
        // Truncates toward zero, so 119,999 ms gives 1; the int cast only wraps past
        // Integer.MAX_VALUE minutes.
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static String formatTime(Calendar calendar) {
        String minText;
        // Minutes are left out when zero: 9:00 gives "9am", 9:05 gives "9:05am".
        minText = (String.format(":%02d", calendar.get(Calendar.MINUTE)).equalsIgnoreCase(":00") ?
                "" : String.format(":%02d", calendar.get(Calendar.MINUTE)));
        // Converts HOUR_OF_DAY to the 12-hour form: 13 becomes 1, and 12 stays 12 for noon.
        int hh_no = (calendar.get(Calendar.HOUR_OF_DAY) > 12) ? (calendar.get(Calendar.HOUR_OF_DAY) - 12)
                : calendar.get(Calendar.HOUR_OF_DAY);
        // Midnight, hour 0, is shown as 12, so 0:30 gives "12:30am".
        hh_no = calendar.get(Calendar.HOUR_OF_DAY) == 0 ? 12 : hh_no;
        // The marker comes from the English short AM/PM name, lower-cased, so it reads "am" or
        // "pm" whatever the default locale is.
        return hh_no + minText + (calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH));
    }

    public static String formatTimeWithFullTime(Calendar calendar) {
        // A time one second short of the minute, e.g. 10:29:59, is moved forward to 10:30:00
        // before formatting; this changes the caller's Calendar.
        if(calendar.get(Calendar.SECOND)==59) {
            calendar.setTime(new Date(calendar.getTimeInMillis() + DateHelper.ONE_SECOND_IN_MILLI ));
        }
        // Any non-zero minute is shown as the half hour mark
        String minText;
        minText = calendar.get(Calendar.MINUTE) == 0 ? "00" : "30";
        int hh_no = (calendar.get(Calendar.HOUR_OF_DAY) > 12) ? (calendar.get(Calendar.HOUR_OF_DAY) - 12)
                : calendar.get(Calendar.HOUR_OF_DAY);
        // Same 12-hour mapping as formatTime: 13:00 gives "1:00pm", 0:00 gives "12:00am".
        hh_no = calendar.get(Calendar.HOUR_OF_DAY) == 0 ? 12 : hh_no;
        return hh_no+":" + minText + (calendar.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.ENGLISH).toLowerCase(Locale.ENGLISH));
    }


    /**
     * month is 1-based: passing 3 compares against Calendar.MONTH 2, which is March. The result is
     * true if the start or the end falls in that year and month; only those two months are
     * checked.
     */
    public static boolean eventMatches(CalendarEvents event, int year, int month) {
        if ((event.getStartTimeCalendar().get(Calendar.YEAR) == year
                && event.getStartTimeCalendar().get(Calendar.MONTH) == (month - 1))
                || (event.getEndTimeCalendar().get(Calendar.YEAR) == year
                && event.getEndTimeCalendar().get(Calendar.MONTH) == (month - 1))) {
            return true;
        }
        return false;
    }

    public static boolean isSessionOverlapping(CalendarEvents event, Calendar startTimeCal, Calendar endTimeCal) {
        // Overlap test with strict comparisons, limited to confirmed events: an event from 10:00
        // to 11:00 against a range from 11:00 to 12:00 gives 10 < 12 but not 11 > 11, so slots
        // that only touch do not overlap.
        if (event.isConfirmed() && (
                event.getStartTimeCalendar().getTimeInMillis() < endTimeCal.getTimeInMillis())
                && (event.getEndTimeCalendar().getTimeInMillis() > startTimeCal.getTimeInMillis())) {
            return true;
        }
        return false;
    }

    //This is used for solving conflicts and this check is independent of the fact whether event is confirmed or not
    public static boolean isConflictSessionOverlapping(CalendarEvents event, Calendar startTimeCal, Calendar endTimeCal) {
        // Uses the same strict comparisons as isSessionOverlapping, so back-to-back sessions are
        // not reported as conflicts.
        if ((event.getStartTimeCalendar().getTimeInMillis() < endTimeCal.getTimeInMillis())
                && (event.getEndTimeCalendar().getTimeInMillis() > startTimeCal.getTimeInMillis())) {
            return true;
        }
        return false;
    }

    public static void sortAvailability(List<? extends CalendarEvents> availabilities) {
        // Sorts the given list in place, so the list must be modifiable, ascending by start time
        // and then by end time; Collections.sort is stable, so entries with equal start and end
        // keep their order.
        Collections.sort(availabilities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                CalendarEvents availability1 = (CalendarEvents) o1;
                CalendarEvents availability2 = (CalendarEvents) o2;

                long startTime1 = availability1.getStartTimeCalendar().getTimeInMillis();
                long startTime2 = availability2.getStartTimeCalendar().getTimeInMillis();

                // Uses explicit comparisons rather than subtracting the longs, since casting a
                // long difference to int could flip its sign.
                int ret = (startTime1 > startTime2) ? 1 : (startTime1 < startTime2) ? -1 : 0;
                if (ret == 0) {
                    long endTime1 = availability1.getEndTimeCalendar().getTimeInMillis();
                    long endTime2 = availability2.getEndTimeCalendar().getTimeInMillis();
                    ret = (endTime1 > endTime2) ? 1 : (endTime1 < endTime2) ? -1 : 0;
                }

                return ret;
            }
        });
    }
    /**
     * Replaces the third space with a newline: "a b c d" gives "a b c\nd". With fewer than three
     * spaces spaceIndex stays 0, so the result is "\n" followed by the string without its first
     * character.
     */
    public static String formatTimeResolvedConflicts(String formattedDateString) {
        Log.d(logTag, "date : " + formattedDateString);
        String countSpace = formattedDateString.toLowerCase();
        int countOfSpace = 0;
        int spaceIndex = 0;
        for (int i = 0; i < countSpace.length(); i++) {
            if (countSpace.charAt(i) == ' ') ++countOfSpace;
            // The spaceIndex == 0 guard keeps only the first position where the count reaches 3;
            // the count is raised on the same pass, so that position is the third space itself.
            if (countOfSpace == 3 && spaceIndex == 0) {
                spaceIndex = i;
            }
        }
        return formattedDateString.substring(0, spaceIndex) + "\n" + formattedDateString.substring(spaceIndex + 1, formattedDateString.length());
    }
}
