/*
 * Drives the app on schedule and favourites screens to check that a starred session's reminder and
 * calendar entry both work. The first test picks a 15-minute reminder, fires the scheduled alarm
 * by hand and looks for the session's notification. It then adds the session to the calendar from
 * the same dialog. The second test turns on keeping all favourites in the calendar and stars a
 * session. PhoneCalendar is registered under the calendar authority, so the app's calendar inserts
 * land in its list, and both tests assert on that list.
 */
package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.EventSettingsTest;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** A favourite session's reminder and the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {

    /**
     * Provides the server that the started app loads its event data from.
     */
    @Rule public final ServerRule server = new ServerRule();

    /**
     * A favourite session's reminder, picked in its dialog, sets an alarm whose firing shows the session's
     * notification; the dialog also adds the session, with its times, to the app's calendar on the phone.
     */
    @Test
    public void aFavouriteSessionsReminderNotifiesAndTheSessionGoesIntoThePhonesCalendar() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Both calendar permissions are granted before the app starts, so its calendar writes are
        // not refused.
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering the provider under CalendarContract.AUTHORITY routes the app's calendar
        // inserts to this in-memory list.
        PhoneCalendar calendar = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        AppRunner app = AppRunner.start();
        app.open("/schedule");
        View row = AppRunner.find(app.top().getWindow().getDecorView(), "Drone Racing");
        // Walks up from the title's text view to the nearest ancestor row that holds the favourite
        // star.
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        app.click(row.findViewById(R.id.favorite));
        app.open("/favorites");
        app.click(app.top().findViewById(R.id.reminder));
        app.settle();
        // The reminder picker is the latest dialog shown after the reminder button is clicked.
        Dialog reminders = ShadowDialog.getLatestDialog();
        View fifteen = AppRunner.find(reminders.getWindow().getDecorView(), "15 minutes before");
        // The option's text view is not clickable itself, so the walk climbs to the clickable row
        // that wraps it.
        while (!fifteen.isClickable()) {
            fifteen = (View) fifteen.getParent();
        }
        fifteen.performClick();
        app.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Only this session"
        app.settle();
        // the alarm goes off a quarter of an hour before the session
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm should fire 15 × 60 × 1000 = 900000 ms before session 9 starts.
        assertEquals(new Event(9).getStartTime().getTime() - 15 * 60 * 1000L, alarm.getTriggerAtMs());
        // Sending the alarm's pending intent stands in for the alarm firing, and runUntilQuiet
        // lets the resulting work post its notification.
        alarm.operation.send();
        app.runUntilQuiet();
        List<Notification> shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertTrue(shown.stream().anyMatch(notification -> "Drone Racing".equals(notification.extras.getString(Notification.EXTRA_TITLE))));

        // the calendar rows, below the reminder times
        ListView list = reminders.findViewById(android.R.id.list);
        View add = null;
        // Rows are built from the adapter one by one until one contains the add text, and the loop
        // has no other stop.
        for (int i = 0; add == null; i++) {
            View calendarRow = list.getAdapter().getView(i, null, list);
            add = AppRunner.texts(calendarRow).contains("Add this session to calendar") ? calendarRow : null;
        }
        add.performClick();
        app.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Only this session"
        app.settle();

        // A matching event needs the session's title, an end after its start, and a positive
        // calendar id. PhoneCalendar's counter starts ids at 1, so the id check holds once the app
        // has inserted a calendar row before the event.
        assertTrue(calendar.events.toString(), calendar.events.stream().anyMatch(event -> "Drone Racing".equals(event.getAsString(CalendarContract.Events.TITLE))
                && event.getAsLong(CalendarContract.Events.DTEND) > event.getAsLong(CalendarContract.Events.DTSTART)
                && event.getAsLong(CalendarContract.Events.CALENDAR_ID) > 0));
    }

    /** With all favourites kept in the calendar, a session starred in the schedule goes into the phone's calendar. */
    @Test
    public void aSessionStarredWhileAllFavouritesAreInTheCalendarGoesIntoIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PhoneCalendar calendar = Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        AppRunner app = AppRunner.start();
        // The all-sessions setting is set before the schedule opens, so starring alone, with no
        // dialog, should write the event.
        AgendaUtil.setAllInCalendar(true); // the reminder dialog's "all sessions" choice
        app.open("/schedule");
        app.click(EventSettingsTest.starOf(app, "Drone Racing"));
        assertTrue(calendar.events.toString(), calendar.events.stream().anyMatch(event -> "Drone Racing".equals(event.getAsString(CalendarContract.Events.TITLE))));
    }

    /** The phone's calendar provider: keeps the events written into it; each row written gets the next number. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Holds the values of each insert into /events, in arrival order.
         */
        public final List<ContentValues> events = new ArrayList<>();
        /**
         * Counter shared by inserts on every path. Inserting a calendar and then an event gives
         * ids 1 and 2.
         */
        private long rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only event rows are recorded. Other inserts, such as a calendar, still get an id
            // back.
            if (uri.getPath().equals("/events")) {
                events.add(values);
            }
            // The query is cleared before the new id is appended, so a URI carrying query
            // parameters comes back as its plain path plus the id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No rows are ever offered to readers, so any query gets null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
