/*
 * Mirrors favourite sessions into one local device calendar that the app creates and owns, through
 * the CalendarContract content provider. getCalendarId finds or creates that calendar and keeps
 * its id in global prefs. The add, sync and remove methods write or delete events in it and record
 * each event's ids back on the AgendaObj. Two more prefs hold the user's choice to put all items
 * in the calendar and the default reminder minutes. The private insert, delete and query helpers
 * log a SecurityException and return 0, null or false instead of throwing. Each public method that
 * takes a listener calls it when its work is done, even when nothing was written.
 */
package com.selbero.azimov.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ImageView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.userData.EventFavorites;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The device calendar: the app's own local calendar holding the favourite sessions (and meetings),
 * with their reminders, and the "apply to all" choices of the reminder dialog.
 * <p>
 * An AgendaObj gives: getCalendarId() its calendar id, getCalendarEventId() its calendar event
 * id, setCalendarIds(calendarId, calendarEventId) stores both, getName() its name,
 * getReminderMinutes() its reminder minutes and setReminder(minutes) sets them.
 */
public final class AgendaUtil {

    /**
     * Key for the created calendar's id; the default 0 means none was made yet or creation failed.
     */
    private static final String PREF_CALENDAR_ID = "AgendaUtil.calendarId";
    /**
     * Written only once the user chooses, so getAllInCalendar can tell an unanswered choice (null)
     * from false.
     */
    private static final String PREF_ALL_IN_CALENDAR = "AgendaUtil.allInCalendar";
    private static final String PREF_DEFAULT_REMINDER = "AgendaUtil.defaultReminder";
    /**
     * Account name and owner of the local calendar; with ACCOUNT_TYPE_LOCAL it marks the calendar
     * as the app's own.
     */
    private static final String ACCOUNT_NAME = "agenda";

    private AgendaUtil() {
    }

    public interface OnAgendaObjsAddedToCalendarListener {
        void onAgendaObjsAdded();
    }

    public interface OnEventsRemovedFromCalendarListener {
        void onEventsRemoved();
    }

    public interface OnRemindersSetListener {
        void onRemindersSet();
    }

    private static ContentResolver resolver() {
        return Controller.getAppContext().getContentResolver();
    }

    /** The favourite sessions as agenda objects. */
    public static List<AgendaObj> getAgendaItems() {
        List<AgendaObj> items = new ArrayList<>();
        for (Event event : EventFavorites.getFavoriteEvents()) {
            items.add(event.getAgendaObj());
        }
        return items;
    }

    /** Keeps the calendar in step with the favourites when all of them are to be in it. */
    public static void syncAgenda(Context context) {
        // hasCalendar is checked first, so getCalendarId, which could create a calendar, only
        // reads the existing one here.
        if (Boolean.TRUE.equals(getAllInCalendar()) && hasCalendar()) {
            syncCalendar(context, getCalendarId(), null, getAgendaItems());
        }
    }

    /**
     * Adds the items missing from the calendar and removes the calendar's events that no item
     * holds any more.
     */
    public static void syncCalendar(Context context, int calendarId, OnEventsRemovedFromCalendarListener listener, List<AgendaObj> items) {
        // Event ids still held by an item; any other event in the calendar is deleted below.
        List<Long> kept = new ArrayList<>();
        List<AgendaObj> missing = new ArrayList<>();
        for (AgendaObj item : items) {
            if (item.isInCalendar()) {
                kept.add(item.getCalendarEventId());
            } else {
                missing.add(item);
            }
        }
        // Lists every event of the given calendar. Example: items hold event ids 5 and 9 and the
        // calendar has 5, 7 and 9, so only 7 is deleted.
        try (Cursor cursor = resolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{String.valueOf(calendarId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // getLong gives a long that is boxed to Long, so contains compares by value.
                if (!kept.contains(cursor.getLong(0))) {
                    deleteEvent(cursor.getLong(0));
                }
            }
        } catch (SecurityException e) {
            // Without calendar permission the cleanup is skipped, but the missing items are still
            // passed to addToCalendar.
            Log.warn("AgendaUtil", "syncCalendar", e);
        }
        // addToCalendar writes into the calendar that getCalendarId returns. It gets no listener,
        // so the caller hears only onEventsRemoved.
        addToCalendar(context, null, missing);
        if (listener != null) {
            listener.onEventsRemoved();
        }
    }

    /** Adds new favourites to the calendar when all favourites are to be in it. */
    public static void updateCalendar(Context context, OnEventsRemovedFromCalendarListener listener, List<AgendaObj> items) {
        // Touches the calendar only on an explicit true choice; unlike syncCalendar it never
        // deletes events.
        if (Boolean.TRUE.equals(getAllInCalendar())) {
            List<AgendaObj> missing = new ArrayList<>();
            for (AgendaObj item : items) {
                if (!item.isInCalendar()) {
                    missing.add(item);
                }
            }
            addToCalendar(context, null, missing);
        }
        // Called even when the choice is off or nothing was missing.
        if (listener != null) {
            listener.onEventsRemoved();
        }
    }

    public static void addAllToCalendar(Context context, OnAgendaObjsAddedToCalendarListener listener) {
        addToCalendar(context, listener, getAgendaItems());
    }

    /** Writes each item as an event (with its reminder) into the app's calendar. */
    public static void addToCalendar(Context context, OnAgendaObjsAddedToCalendarListener listener, List<AgendaObj> items) {
        // May create the calendar on first use. The result is 0 when it cannot, and then no item
        // is written.
        int calendarId = getCalendarId();
        if (calendarId > 0) {
            for (AgendaObj item : items) {
                // Items without a start date cannot be placed, so they are skipped and keep their
                // old ids.
                if (item.getStartDate() == null) {
                    continue;
                }
                long start = item.getStartDate().getTime();
                // An item without an end date becomes a zero-length event at its start: a start of
                // 10:00 and a null end give DTSTART = DTEND = 10:00.
                long eventId = insertEvent(calendarId, item.getName(), item.getDescription(), item.getLocation(),
                        start, item.getEndDate() == null ? start : item.getEndDate().getTime());
                // eventId is 0 when the insert failed; such an item is not marked as being in the
                // calendar.
                if (eventId > 0) {
                    // Only a positive reminder gets an alert row; 0 minutes means no reminder.
                    if (item.getReminderMinutes() > 0) {
                        ContentValues reminder = new ContentValues();
                        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                        reminder.put(CalendarContract.Reminders.MINUTES, item.getReminderMinutes());
                        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        resolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
                    }
                    // Records where the event went, so later removal and sync can find it.
                    item.setCalendarIds(calendarId, eventId);
                }
            }
        }
        if (listener != null) {
            listener.onAgendaObjsAdded();
        }
    }

    public static void removeAllFromCalendar(Context context, OnEventsRemovedFromCalendarListener listener) {
        removeFromCalendar(context, listener, getAgendaItems());
    }

    public static void removeFromCalendar(Context context, OnEventsRemovedFromCalendarListener listener, List<AgendaObj> items) {
        for (AgendaObj item : items) {
            // An event id of 0 means the item was never written, so there is nothing to delete;
            // the ids are reset to 0 either way.
            if (item.getCalendarEventId() > 0) {
                deleteEvent(item.getCalendarEventId());
            }
            item.setCalendarIds(0, 0);
        }
        if (listener != null) {
            listener.onEventsRemoved();
        }
    }

    /** Adds one event to the app's calendar, starting and ending at startMillis. */
    public static void addCalendarEvent(long id, String title, String description, long startMillis) {
        int calendarId = getCalendarId();
        if (calendarId > 0) {
            // No location and no reminder are written for this event.
            insertEvent(calendarId, title, description, null, startMillis, startMillis);
        }
    }

    public static void addEvent(long id, String title, String description, long startMillis) {
        addCalendarEvent(id, title, description, startMillis);
    }

    public static boolean hasCalendarEvent(long calendarEventId) {
        // Looks up the single event by id and leaves out rows the provider has flagged as deleted
        // but not yet purged, so a removed event counts as gone.
        try (Cursor cursor = resolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId),
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.DELETED + " = 0", null, null)) {
            // True only when a row came back; an unknown id gives an empty cursor.
            return cursor != null && cursor.moveToFirst();
        } catch (SecurityException e) {
            Log.warn("AgendaUtil", "hasCalendarEvent", e);
            return false;
        }
    }

    public static boolean calendarEventExists(long calendarEventId) {
        return hasCalendarEvent(calendarEventId);
    }

    /** True when the app's calendar was made and is still on the device. */
    public static Boolean hasCalendar() {
        // Only reads; unlike getCalendarId it never creates a calendar.
        int calendarId = PrefsGlobal.getInstance().getInt(PREF_CALENDAR_ID, 0);
        return calendarId > 0 && queryCalendarName(calendarId) != null;
    }

    /** The app's calendar, made as a local calendar on first use; 0 when none can be made. */
    public static int getCalendarId() {
        int calendarId = PrefsGlobal.getInstance().getInt(PREF_CALENDAR_ID, 0);
        // The stored id is reused only while the provider still has that calendar. If the user
        // deleted it, a new one is made and its id replaces the old one.
        if (calendarId > 0 && queryCalendarName(calendarId) != null) {
            return calendarId;
        }
        String name = Controller.getAppContext().getString(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // The provider accepts a new calendar only from a caller acting as a sync adapter, with
        // the account name and type repeated as query parameters.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        try {
            Uri created = resolver().insert(uri, values);
            // The new row's id is the last path segment of the returned URI.
            calendarId = created == null ? 0 : (int) ContentUris.parseId(created);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warn("AgendaUtil", "getCalendarId", e);
            calendarId = 0;
        }
        // Stored even when 0; since 0 fails the check above, creation is tried again on the next
        // call.
        PrefsGlobal.getInstance().putInt(PREF_CALENDAR_ID, calendarId);
        return calendarId;
    }

    /** The name of the calendar that holds the item, or the app's name. */
    public static String getCalendarName(Context context, AgendaObj item) {
        // queryCalendarName gives null for ids of 0 or below, so an item that was never added
        // falls back to the app's name.
        String name = queryCalendarName(item.getCalendarId());
        return name != null ? name : context.getString(R.string.app_name);
    }

    public static void openInCalendar(Context context, AgendaObj item) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, item.getCalendarEventId()));
        // Starts nothing when no app can show calendar events, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** The "apply to all" calendar choice: null when none was made. */
    public static Boolean getAllInCalendar() {
        PrefsGlobal prefs = PrefsGlobal.getInstance();
        // contains is checked first because getBoolean alone cannot tell a stored false from no
        // entry.
        return prefs.contains(PREF_ALL_IN_CALENDAR) ? prefs.getBoolean(PREF_ALL_IN_CALENDAR, false) : null;
    }

    public static void setAllInCalendar(boolean allInCalendar) {
        PrefsGlobal.getInstance().putBoolean(PREF_ALL_IN_CALENDAR, allInCalendar);
    }

    /** The reminder (minutes before) chosen for all items; 0 when none. */
    public static int getDefaultReminder() {
        return PrefsGlobal.getInstance().getInt(PREF_DEFAULT_REMINDER, 0);
    }

    /** The reminder that a new favourite gets. */
    public static int getReminderTime() {
        return getDefaultReminder();
    }

    public static void setReminderForAll(Context context, int minutes, OnRemindersSetListener listener) {
        // Saved before the loop, so getReminderTime hands the same minutes to favourites added
        // later.
        PrefsGlobal.getInstance().putInt(PREF_DEFAULT_REMINDER, minutes);
        for (AgendaObj item : getAgendaItems()) {
            item.setReminder(minutes);
        }
        if (listener != null) {
            listener.onRemindersSet();
        }
    }

    /** Shows the reminder button as on while the item has a reminder or a calendar entry. */
    public static void bindReminderButton(AgendaObj item, ImageView button) {
        if (item != null && button != null) {
            // Example: an item with no reminder but a calendar entry still shows the button
            // selected.
            button.setSelected(item.hasReminder() || item.isInCalendar());
        }
    }

    public static void updateReminderButton(AgendaObj item, ImageView button) {
        bindReminderButton(item, button);
    }

    public static void bindReminderIcon(AgendaObj item, ImageView button) {
        bindReminderButton(item, button);
    }

    private static long insertEvent(int calendarId, String title, String description, String location, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        // The provider needs a time zone for each event; the device's current zone is used, while
        // DTSTART and DTEND stay UTC millis.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        try {
            Uri created = resolver().insert(CalendarContract.Events.CONTENT_URI, values);
            // 0 is the failure value that callers test for with a check of > 0.
            return created == null ? 0 : ContentUris.parseId(created);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warn("AgendaUtil", "insertEvent", e);
            return 0;
        }
    }

    private static void deleteEvent(long calendarEventId) {
        try {
            resolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId), null, null);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.warn("AgendaUtil", "deleteEvent", e);
        }
    }

    private static String queryCalendarName(int calendarId) {
        // Ids of 0 or below are never valid calendars, so no query is made.
        if (calendarId <= 0) {
            return null;
        }
        try (Cursor cursor = resolver().query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                new String[]{CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null)) {
            // null when the calendar is gone or unreadable; callers take null to mean there is no
            // calendar.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            Log.warn("AgendaUtil", "queryCalendarName", e);
            return null;
        }
    }
}
