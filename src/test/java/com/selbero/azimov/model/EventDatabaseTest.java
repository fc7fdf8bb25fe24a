package com.selbero.azimov.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.otto.ScheduleFilters;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event database as the Loader brings it up: Model.initialize installs the packaged database,
 * Database.updateDatabase opens it; then the schedule of a day is filtered, a session
 * is favourited and synced, its reminder sets an alarm and a note is kept until synced.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDatabaseTest {

    private Context context;

    @Before
    public void installAndOpenTheEventDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        install(context);
    }

    /** Installs and opens the event database in the Loader's order (Model.initialize, then updateDatabase). */
    public static void install(Context context) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean available = new AtomicBoolean();
        Model.initialize(context, new Database.OnModelInitializeListener() {
            @Override public void onReady() {}
            @Override public void onProgress(int percent) {}
            @Override public void onResult(boolean success) {
                available.set(success);
                done.countDown();
            }
            @Override public void onError(String message) {}
            @Override public void onAccessDenied() {}
            @Override public void onDbUrl(String url) {}
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue("packaged database installed", available.get());
        assertTrue("database opened", Database.updateDatabase(context));
    }

    @Test
    public void packagedDatabaseIsInstalledAndItsSessionsRead() {
        assertEquals("Opening Keynote", new Event(1).name());
    }

    @Test
    public void favouritedSessionIsStoredUntilSynchronised() {
        EventFavorites.setFavorite(3, true);
        assertTrue(EventFavorites.isEventFavorite(3));

        List<Integer> pending = new ArrayList<>();
        try (Cursor unsynchronised = EventFavorites.getUnsynchronisedEvents()) {
            while (unsynchronised.moveToNext()) {
                if (unsynchronised.getLong(1) == 3) {
                    pending.add(unsynchronised.getInt(0));
                }
            }
        }
        assertEquals(1, pending.size());

        EventFavorites.markEventsSynchronised(pending);
        try (Cursor unsynchronised = EventFavorites.getUnsynchronisedEvents()) {
            while (unsynchronised.moveToNext()) {
                assertNotEquals(3, unsynchronised.getLong(1));
            }
        }
    }

    @Test
    public void scheduleOfADayFollowsTheCategoryFilter() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(2027, Calendar.JANUARY, 12);
        ScheduleFilters filters = new ScheduleFilters();
        filters.reset();
        assertEquals(List.of(1L, 2L, 3L), serials(filters.buildQuery(day.getTimeInMillis()).buildQuery()));

        // category 1 = Keynotes: only the opening keynote that day
        filters.addCategory(1);
        assertEquals(List.of(1L), serials(filters.buildQuery(day.getTimeInMillis()).buildQuery()));
    }

    /** An end hour chosen in the filters still ends the day's schedule when the filters are read again. */
    @Test
    public void scheduleOfADayKeepsTheChosenEndHour() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(2027, Calendar.JANUARY, 12);
        new ScheduleFilters().setEndHour(12);
        assertEquals(List.of(1L, 2L), serials(new ScheduleFilters().buildQuery(day.getTimeInMillis()).buildQuery()));
    }

    @Test
    public void reminderOfAFavouriteSessionSetsAnAlarmBeforeItStarts() {
        EventFavorites.setFavorite(1, true);
        assertTrue(EventFavorites.setReminder(new Event(1), 15));
        assertEquals(15, EventFavorites.getReminderOffset(1));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 15 minutes before the 09:00 UTC keynote
        assertEquals(new Event(1).getStartTime().getTime() - 15 * 60 * 1000L, alarm.getTriggerAtMs());
    }

    @Test
    public void noteIsKeptAndWaitsForSync() {
        NoteFavorites.saveNote("event", 2, "Ask about gears", 4f);
        NoteFavorites.Note note = NoteFavorites.getNote("event", 2);
        assertEquals("Ask about gears", note.note);
        assertEquals(4f, note.rating, 0f);
        try (Cursor unsynchronised = NoteFavorites.getUnsynchronised()) {
            assertTrue(unsynchronised.moveToFirst());
            assertEquals(2, unsynchronised.getLong(2));
        }
    }

    /** Favouriting a session that overlaps a favourite finds the conflict; sessions that only touch don't. */
    @Test
    public void overlappingFavouriteIsAConflict() {
        EventFavorites.setFavorite(9, true);
        EventFavorites.setFavorite(2, true);
        assertArrayEquals(new long[] {9}, EventFavorites.findConflicts(new Event(5), false));
        assertArrayEquals(new long[0], EventFavorites.findConflicts(new Event(1), false));
    }

    /** The event's theme colours, loaded from its database at start-up, replace the app's own. */
    @Test
    public void themeColourComesFromTheEventDatabase() throws Exception {
        com.selbero.azimov.services.AccountTest.idleUntil(
                () -> Theme.getColor(context, com.selbero.azimov.R.color.menudrawer_pid_textColor) == 0xFFFFD54F);
    }

    /** A keyword finds the sessions by name and by their search keywords. */
    @Test
    public void keywordSearchFindsSessions() {
        assertEquals(List.of("Thinking Machines"), found("machines"));
        assertEquals(List.of("Robots at Home"), found("robotics"));
    }

    /** The sessions that the search finds for a keyword, as the search screen lists them. */
    public static List<String> found(String keyword) {
        List<String> names = new ArrayList<>();
        try (android.database.Cursor cursor = Search.getEventLoader(
                RuntimeEnvironment.getApplication(), keyword, System.currentTimeMillis(), null).loadInBackground()) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(1)); // event.name (venue names follow under the same column name)
            }
        }
        return names;
    }

    private static List<Long> serials(com.selbero.azimov.util.SqlQuery query) {
        List<Long> serials = new ArrayList<>();
        try (Cursor cursor = Database.getDatabase().runQuery(query)) {
            int column = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                serials.add(cursor.getLong(column));
            }
        }
        return serials;
    }
}
