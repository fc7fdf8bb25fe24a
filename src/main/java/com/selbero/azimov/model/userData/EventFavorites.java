package com.selbero.azimov.model.userData;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.favorite.FavoriteManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Starred events per profile, plus the reminder (offset, title, subtitle) and calendar entry ids
 * kept for each one.
 */
public class EventFavorites extends UserDataBase {

    public static void rescheduleReminders() {
        // No pid filter: active=1 rows of every profile get their alarms scheduled again. Higher
        // star states are skipped.
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"serial", "reminder"},
                "reminder!=0 AND active=1",
                null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                long eventSerial = c.getLong(0);

                Event event = new Event(eventSerial);
                // Serials whose event no longer resolves are skipped.
                if (event.hasSerial()) {
                    int reminderOffset = c.getInt(1);
                    scheduleReminder(event, reminderOffset);
                }
            }
            c.close();
        }
        getDatabase().close();
    }

    public static List<Long> getFavoriteSerials() {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active <> 0",
                new String[]{Model.getDbName()},
                null, null, null);

        List<Long> eventIds = new ArrayList<>(c.getCount());

        while (c.moveToNext()) {
            eventIds.add(c.getLong(0));
        }

        c.close();

        return eventIds;
    }

    public static Event[] getFavoriteEvents() {
        Event[] events;
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active>=1",
                new String[]{Model.getDbName()},
                null, null, null);
        // A null cursor and zero rows both give an empty array, never null.
        if (c != null) {
            if (c.getCount() > 0) {
                events = new Event[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    events[i++] = new Event(c.getLong(0));
                }
            } else {
                events = new Event[0];
            }
            c.close();
        } else {
            events = new Event[0];
        }

        return events;
    }

    public static List<Event.EventAgenda> getCalendarAgendas() {
        List<Event.EventAgenda> list = new ArrayList<>();

        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"DISTINCT serial"},
                "pid = ? AND active>=1 AND calendar_event_id > 0",
                new String[]{Model.getDbName()},
                null, null, null);

        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            list.add(new Event.EventAgenda(new Event(c.getLong(0))));
        }
        c.close();

        return list;
    }

    public static String getActiveEventSerialsQuery() {
        return UserData.getJoinedValues("EventFavorites", "serial", "pid", "active");
    }

    public static Cursor getUnsynchronisedEvents() {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0", new String[]{Model.getDbName()}, null, null, null);
        return c;
    }
    
    public static Cursor getUnsynchronisedExternalEvents() {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised_ext=0", new String[]{Model.getDbName()}, null, null, null);
        return c;
    }

    public static int getEventActiveState(long serial) {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{Long.toString(serial), Model.getDbName()}, null, null, null);

        // Returns 0 when there is no non-zero row.
        int active = 0;
        if (c.moveToFirst()) {
            active = c.getInt(0);
        }
        c.close();
        return active;
    }

    /**
     * Saves the session as a favourite (active) or not, through FavoriteManager like the star toggle
     */
    public static void setFavorite(long serial, boolean active) {
        SyncFavorite favorite = new SyncFavorite(new Date(), new Event(serial), active ? 1 : 0);
        new FavoriteManager().addFavorite(favorite, 0, null);
    }

    /**
     * Move the current star from one state to the next.
     *
     * @param currentStar
     * @return the current star/state after the permutation
     */
    public static int toggleEventStar(Event event, int currentStar) {
        // Wraps like toggleStar, but every state, 0 included, is saved through FavoriteManager.
        currentStar = (currentStar + 1) % RankingFavorite.getMaxRank();

        SyncFavorite favorite = new SyncFavorite(new Date(), event, currentStar);
        new FavoriteManager().addFavorite(favorite, 0, null);
        return currentStar;
    }

    /**
     * Updates favourite information
     *
     * @param event
     * @param reminderOffset in minutes
     */
    public static void updateReminder(Event event, int reminderOffset) {
        ContentValues cv = new ContentValues();
        cv.put("reminder", String.valueOf(reminderOffset));
        // Offset 0 blanks the title and subtitle that cancelReminder reads back.
        cv.put("title", reminderOffset == 0 ? "" : event.name());
        cv.put("subtitle", reminderOffset == 0 ? "" : DateUtil.createDateTimeFormat(DateUtil.getConfiguredTimeZone()).format(event.getStartTime()));

        getDatabase().update("EventFavorites", cv, "serial = ? AND pid = ?", new String[]{String.valueOf(event.getSerial()), Model.getDbName()});
    }

    public static boolean isEventFavorite(long event) {
        Cursor c = getDatabase().query(
                "EventFavorites", 
                new String[]{"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{Long.toString(event), Model.getDbName()}, 
                null, null, null);
        boolean today = c.moveToFirst();
        c.close();
        return today;
    }

    /**
     * Cancels the reminder alarms of an event
     *
     * @param clearNotification also clears the stored reminder
     */
    public static void cancelReminder(Event event, boolean clearNotification) {

        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"title", "subtitle"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(event.getSerial()), Model.getDbName()}, null, null, null);

        // title and subtitle were read from the cursor before updateReminder blanks them, so the
        // cancel still uses the stored values.
        if (c != null) {
            while (c.moveToNext()) {
                // The serial is cast to int as the pending-intent id. Serials above
                // Integer.MAX_VALUE wrap.
                cancelAlarm((int) event.getSerial(), c.getString(0), c.getString(1));

                if (clearNotification) {
                    updateReminder(event, 0);
                }
            }
            c.close();
        }
    }

    /**
     * Reminds a particular event. Triggers a notification.
     *
     * @param reminderOffset in minutes
     * @param event
     * @return true if the event has a start time and the offset is positive, false if not
     */
    public static boolean setReminder(Event event, int reminderOffset) {

        if (event != null) {

            // Any existing reminder is always cancelled and cleared first, so offset 0 or an event
            // with no start time leaves no reminder.
            cancelReminder(event, true);

            if (reminderOffset > 0) {
                if (event.getStartTime() != null) {

                    // 15 minutes gives 900000 ms, so a 10:00 start alarms at 9:45. The L keeps the
                    // product in long.
                    long eventOffset = reminderOffset * 60 * 1000L;
                    long alarmTime;
                    Date startTime = event.getStartTime();
                    if (startTime != null) {
                        alarmTime = startTime.getTime() - eventOffset;

                        // If the alarm should occur in the future, set the subsequent statuses of the event
                        if (alarmTime > System.currentTimeMillis()) {
                            // The reminder is stored only when the alarm lies in the future. The
                            // method still returns true when the time has passed.
                            updateReminder(event, reminderOffset);
                            scheduleAlarm(event, alarmTime);
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a loader over the starred events
     */
    public static SqlCursorLoader createFavoritesLoader(Context ctx, String[] projection) {
        // Uses getFavoriteSerials, so negative states are listed as well.
        List<Long> eventIds = getFavoriteSerials();
        
        // If there any conflicting favourites, remove the child ones
        if (!CONFIG.keepChildEventFavorites()) {
            removeChildEvents(eventIds);
        }
        
        return Event.createLoaderForSerialsAndTypes(ctx, eventIds, projection);
    }
    
    /**
     * Removes child events form a list of event IDs
     * @param eventIds 
     */
    private static void removeChildEvents(List<Long> eventIds) {
        // Changes the given list in place. On a query error, the error is logged and the list may
        // be only partly filtered.
        if (eventIds != null && !eventIds.isEmpty()) {
            // For each event check to see if it has a parent event
            Cursor c = null;
            
            try {
                c = Database.getDatabase().query("event_event_links", 
                        new String[]{"event_child"}, 
                        "event_child IN (" + TextUtils.join(",", eventIds) + ")", null, null, null, null);
                while (c.moveToNext()) {
                    // The boxed Long picks List.remove(Object), which removes by value and not by
                    // index. Only the first equal entry goes.
                    eventIds.remove(c.getLong(0));
                }
            } catch (Exception e) {
                Log.error("EventFavorites", "removeChildEvents", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    /**
     * Check if the event supports feedback
     * @param serial
     */
    public static boolean supportsFeedback(long serial) {
        boolean feedback = false;
        // True when a data extension of the event's display type joins a details_display row with
        // style "feedback". Arguments bind in the order of their ?.
        SqlQuery query = new SqlQuery("SELECT de.serial");
        query.appendSql(" FROM data_extensions de");
        query.appendSql(" JOIN event e ON e.serial=de.serial_ref");
        query.appendSql(" AND e.details_display_type=de.table_name");
        query.appendSql(" AND e.serial=?");
        query.addArg(String.valueOf(serial));
        query.appendSql(" JOIN details_display dd ON dd.type=de.table_name  AND dd.style=?  AND dd.data_extension_key=de.key");
        query.addArg("feedback");
        
        Cursor c = Database.getDatabase().runQuery(query);
        if (c != null) {
            if (c.getCount() > 0) {
                feedback = true;
            }
            c.close();
        }
        return feedback;
    }

    /**
     * Returns the reminder offset for an event, or 0 for none.
     *
     * @param serial
     */
    public static int getReminderOffset(long serial) {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"reminder"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(serial), Model.getDbName()},
                null, null, null, "1");

        int reminderOffset = 0;
        if (c != null) {
            if (c.moveToNext()) {
                reminderOffset = c.getInt(0);
            }
            c.close();
        }
        return reminderOffset;
    }

    /**
     * Action that is performed when an old favourite is removed
     *
     * @param feedbackFeedbackStatus
     */
    public static void updateFeedbackOnRemoval(long eventSerial, boolean feedbackFeedbackStatus) {
        if (CONFIG.isFeedbackEnabled()) {
            String serialStr = Long.toString(eventSerial);
            // If the event supports feedback
            if (EventFavorites.supportsFeedback(eventSerial)) {
                // If the user has not already agreed to be interested in this feedback
                String feedback = new FeedbackAnswer(serialStr, "e", -1, -1L).loadAnswer();
                // Skipped only when the stored JSON is exactly ["1"]. Any other text, or null, is
                // overwritten.
                if (feedback == null || !feedback.equals("[\"1\"]")) {
                    // Mark the feedback as removed automatically so that it does not read
                    FeedbackAnswer answer = new FeedbackAnswer(serialStr, "e", -1, -1L);
                    // The answer is marked dismissed when the flag is set; otherwise its answers
                    // are cleared. Both bus events are posted either way.
                    if (feedbackFeedbackStatus) {
                        answer.setAnswerNotApplicable();
                    } else {
                        answer.setAnswers((JSONArray) null);
                    }
                    answer.save();

                    // Fire an event
                    BusProvider.getBus().post(new FeedbackAnswers.OnFeedbackChanged());
                    BusProvider.getBus().post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                }
            }
        }
    }

    /* Choose Event Calendar Management Operations --------------------------------------------- */
    /**
     * Returns an event loader with the given ordering and projection.
     * @param ctx
     * @param orderBy
     * @param projection
     */
    public static SqlCursorLoader createOrderedLoader(Context ctx, String orderBy, String[] projection) {
        return Event.createOrderedLoader(ctx, orderBy, projection);
    }

    /**
     * Sets up the reminder alarm for the specified event, or cancels it when its time has passed
     *
     * @param event
     * @param reminderOffset in minutes
     * @return true if the event has a start time and the offset is positive, false if not
     */
    public static boolean scheduleReminder(Event event, int reminderOffset) {

        // Unlike setReminder, this leaves the stored reminder alone when scheduling. If the time
        // has passed, it cancels the alarm and clears the reminder.
        if (event != null) {

            if (reminderOffset > 0) {
                if (event.getStartTime() != null) {

                    long eventOffset = reminderOffset * 60 * 1000;
                    long alarmTime;
                    Date startTime = event.getStartTime();
                    if (startTime != null) {
                        alarmTime = startTime.getTime() - eventOffset;

                        // If the alarm should occur in the future, set the subsequent statuses of the event
                        if (alarmTime > System.currentTimeMillis()) {
                            scheduleAlarm(event, alarmTime);
                        } else {
                            cancelReminderBySerial(event.getSerial(), true);
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sets up the event notifications
     * @param event
     * @param alarmTime 
     */
    public static void scheduleAlarm(Event event, long alarmTime) {
        new Event.EventAgenda(event).scheduleNotification(event.getSerial(), event.name(), event.getReminderText(), alarmTime);
    }

    /**
     * Cancels the reminder alarms of the event with this serial id.
     *
     * @param eventSerial
     */
    public static void cancelReminderBySerial(long eventSerial, boolean feedbackFeedbackStatus) {
        // The flag becomes cancelReminder's clearNotification.
        EventFavorites.cancelReminder(new Event(eventSerial), feedbackFeedbackStatus);
    }

    /**
     * Returns the calendar ID that was added
     *
     * @param event
     */
    public static int getCalendarId(Event event) {
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"calendar_id"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(event.getSerial()), Model.getDbName()},
                null, null, null, "1");

        // Returns 0 when no row exists.
        int calendarId = 0;
        if (c != null) {
            if (c.moveToNext()) {
                calendarId = c.getInt(0);
            }
            c.close();
        }

        return calendarId;
    }

    /**
     * Cancels any notifications for an event
     * @param serial
     * @param title
     * @param subtitle 
     */
    public static void cancelAlarm(long serial, String title, String subtitle) {
        // Cancel the calendar notification
        AlarmManager am = (AlarmManager) Controller.getAppContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(Notifications.getBroadcastIntent((int) serial, title, subtitle, AlarmReceiver.class));
    }

    /**
     * Returns the serials of the starred events whose times overlap the given event.
     *
     * @param event
     * @param registrationRequired
     */
    public static long[] findConflicts(Event event, boolean registrationRequired) {
        // ?1 appears three times but binds the one argument.
        String sql = "SELECT e.serial, ";
        sql += "(SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, ";
        sql += "(SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop ";
        // IS NOT leaves out the target event itself. The active-favourites query is inlined into
        // IN.
        sql += "FROM event AS e WHERE e.serial IS NOT ?1 " +
                "\n AND e.serial IN (" + getActiveEventSerialsQuery() + ")";

        if (registrationRequired) {
            sql += " AND e.registration_requirement > 0";
        }

        // Overlap test with touching ends excluded. For target 10:00–11:00, 10:30–12:00 conflicts
        // but 11:00–12:00 does not.
        sql += " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start) ";
        sql += "OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";

        Cursor c = null;
        long[] conflicts;
        try {
            // Get the database
            SqliteDB db = Database.getDatabase();
            c = db.rawQueryWithArgs(sql, new String[]{String.valueOf(event.getSerial())});
            conflicts = new long[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                conflicts[i++] = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return conflicts;
    }

    /**
     * Marks the favorite rows as synchronised
     *
     * @param idList
     */
    public static void markEventsSynchronised(Collection<Integer> idList) {
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);
        // Only synchronised is set; synchronised_ext stays as it was.
        getDatabase().update("EventFavorites", cv, "_id IN (" + TextUtils.join(",", idList) + ") AND pid = ?", new String[]{Model.getDbName()});
    }
    
    /**
     * Returns the calendar event id
     * @param event
     */
    public static long getCalendarEventId(Event event) {
        
        Cursor c = getDatabase().query(
                "EventFavorites",
                new String[]{"calendar_event_id"},
                "serial = ? AND pid = ?",
                new String[]{String.valueOf(event.getSerial()), Model.getDbName()},
                null, null, null, "1");

        long calendarEventId = 0;
        if (c != null) {
            if (c.moveToNext()) {
                calendarEventId = c.getLong(0);
            }
            c.close();
        }

        return calendarEventId;
    }

    /**
     * Marks the calendar as added for the event
     *
     * @param event
     * @param calendarId
     * @param calendarEventId
     */
    public static void setCalendarIds(Event event, int calendarId, long calendarEventId) {
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", calendarId);
        cv.put("calendar_event_id", calendarEventId);
        // Only updates an existing favourite row; none is created.
        getDatabase().update("EventFavorites", cv, "serial = ? AND pid = ?", new String[]{Long.toString(event.getSerial()), Model.getDbName()});
    }

}
