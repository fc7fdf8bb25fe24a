/*
 * Describes an agenda entry that can be linked to a calendar event and given a reminder counted in
 * minutes. It has a name, location, description and start and end dates. The calendar id and the
 * calendar event id are stored together through setCalendarIds. Label getters supply texts for
 * acting on only this entry or on all entries.
 */
package com.selbero.azimov.interfaces;

import java.util.Date;

public interface AgendaObj {

    /**
     * Store the calendar entry.
     *
     * @param calendarId      - calendar that holds the entry
     * @param calendarEventId - id of the calendar event
     */
    void setCalendarIds(int calendarId, long calendarEventId);

    void cancelReminder(boolean clearReminder);

    boolean isPast();

    boolean setReminder(int minutes);

    int getCalendarId();

    String getOnlyThisLabel();

    Date getStartDate();

    void prepareForReminder();

    String getRemovingAllLabel();

    String getLocation();

    String getDescription();

    String getReminderLabel();

    long getCalendarEventId();

    int getReminderMinutes();

    void prepareForCalendar();

    String getName();

    long getId();

    String getAddThisLabel();

    boolean hasReminder();

    String getAllLabel();

    String getRemoveAllLabel();

    boolean isInCalendar();

    String getAddAllLabel();

    String getApplyToAllLabel();

    boolean hasSerial();

    Date getEndDate();

}
