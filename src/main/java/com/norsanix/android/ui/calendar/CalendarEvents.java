/*
 * Holds one calendar event (an id, a name, start and end Calendar values, a color, and all-day and
 * confirmed flags) and can cut an event that crosses midnight into one piece per calendar date for
 * a week view. Identity comes from the id alone, because equals and hashCode ignore every other
 * field. As a result, the pieces made by splitWeekViewEvents compare equal to their source event
 * and to each other. Pieces copy the name, color and flags, and the first and last pieces hold the
 * source's own start and end Calendar objects rather than copies.
 */
package com.norsanix.android.ui.calendar;

import com.norsanix.Utilities.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarEvents {

    private Calendar startTime;
    private Calendar endTime;
    private String name;
    private int color;
    private boolean allDay;
    private long eventId;

    private boolean confirmed;

    public CalendarEvents() {

    }


    /**
     * Months are taken as 1-based and shifted to Calendar's 0-based field, so startMon 3 means
     * March. Seconds and milliseconds are never set, so they keep whatever Calendar.getInstance
     * read from the current time, while color, allDay and confirmed stay at their defaults.
     */
    public CalendarEvents(long id, String name,
                          int startYear, int startMon, int startDay, int startHour, int startMin,
                          int endYear, int endMon, int endDay, int endHour, int endMin) {
        this.eventId = id;
        startTime = Calendar.getInstance();
        startTime.set(Calendar.YEAR, startYear);
        startTime.set(Calendar.MONTH, startMon-1);
        startTime.set(Calendar.DATE, startDay);
        startTime.set(Calendar.HOUR_OF_DAY, startHour);
        startTime.set(Calendar.MINUTE, startMin);
        endTime = Calendar.getInstance();
        endTime.set(Calendar.YEAR, endYear);
        endTime.set(Calendar.MONTH, endMon-1);
        endTime.set(Calendar.DATE, endDay);
        endTime.set(Calendar.HOUR_OF_DAY, endHour);
        endTime.set(Calendar.MINUTE, endMin);
        this.name = name;
    }

    public CalendarEvents(long id, String name, Calendar startTime, Calendar endTime, boolean allDay, boolean confirmed) {
        this.eventId = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
        this.confirmed = confirmed;
    }

    /**
     * Shorthand that always builds a timed event, with allDay false.
     */
    public CalendarEvents(long id, String name, Calendar startTime, Calendar endTime, boolean confirmed) {
        this(id, name, startTime, endTime, false, confirmed);
    }

    public Calendar getStartTimeCalendar() {
        return startTime;
    }

    public void setStartTimeCalendar(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTimeCalendar() {
        return endTime;
    }

    public void setEndTimeCalendar(Calendar endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public long getId() {
        return eventId;
    }

    public void setId(long id) {
        this.eventId = id;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarEvents that = (CalendarEvents) o;

        return eventId == that.eventId;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 so both halves affect the hash, which
        // keeps it consistent with equals comparing only the id.
        return (int) (eventId ^ (eventId >>> 32));
    }

    /**
     * Returns a list holding this same object when the event starts and ends on one date.
     * Otherwise it returns a first piece from the start to 23:59, a 00:00 to 23:59 piece for each
     * whole date in between, and a last piece from 00:00 of the final date to the real end.
     */
    public List<CalendarEvents> splitWeekViewEvents() {
        List<CalendarEvents> events = new ArrayList<>();
        Calendar endTime = (Calendar) this.getEndTimeCalendar().clone();
        // Moving the end back one millisecond makes an end exactly at midnight belong to the day
        // before. Mon 10:00 to Tue 00:00 stays one event, while Mon 10:00 to Wed 00:00 gives Mon
        // 10:00 to 23:59 plus a last piece from Tue 00:00 to Wed 00:00.
        endTime.add(Calendar.MILLISECOND, -1);
        if (!DateHelper.sameDate(this.getStartTimeCalendar(), endTime)) {
            // Event ends on a different date, split it into one part per day.
            Calendar endTime1 = (Calendar) this.getStartTimeCalendar().clone();
            endTime1.set(Calendar.HOUR_OF_DAY, 23);
            endTime1.set(Calendar.MINUTE, 59);
            CalendarEvents event1 = new CalendarEvents(this.getId(), this.getName(),
                    this.getStartTimeCalendar(), endTime1, this.isAllDay(), this.isConfirmed());
            event1.setColor(this.getColor());
            events.add(event1);


            Calendar midDate = (Calendar) this.getStartTimeCalendar().clone();
            midDate.add(Calendar.DATE, 1);
            // Stops on the adjusted end's date, because the last piece covers that date.
            while (!DateHelper.sameDate(midDate, endTime)) {
                Calendar startTime2 = (Calendar) midDate.clone();
                startTime2.set(Calendar.HOUR_OF_DAY, 0);
                startTime2.set(Calendar.MINUTE, 0);
                Calendar endTime2 = (Calendar) startTime2.clone();
                endTime2.set(Calendar.HOUR_OF_DAY, 23);
                endTime2.set(Calendar.MINUTE, 59);
                CalendarEvents midEvent = new CalendarEvents(this.getId(), this.getName(), startTime2, endTime2, this.isAllDay(), this.isConfirmed());
                midEvent.setColor(this.getColor());
                events.add(midEvent);
                midDate.add(Calendar.DATE, 1);
            }

            Calendar startTime3 = (Calendar) this.getEndTimeCalendar().clone();
            // Moves the last piece's start onto the adjusted end's date, which differs from the
            // real end's date only when the event ends exactly at midnight.
            startTime3.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DATE));
            startTime3.set(Calendar.HOUR_OF_DAY, 0);
            startTime3.set(Calendar.MINUTE, 0);
            CalendarEvents event2 = new CalendarEvents(this.getId(), this.getName(), startTime3, this.getEndTimeCalendar(), this.isAllDay(), this.isConfirmed());
            event2.setColor(this.getColor());
            events.add(event2);
        } else {
            events.add(this);
        }

        return events;
    }
}
