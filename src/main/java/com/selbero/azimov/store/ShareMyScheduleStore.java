/*
 * Keeps a separate local database of social-network friends, the event serials each friend marked
 * as favorite, and links from attendees to social-network ids, and answers queries over them. One
 * shared instance owns a DatabaseHelper that creates all three tables on first open and adds the
 * link table when upgrading from version 1. Simple lookups read the Friends and Favorites tables
 * directly. The attendee methods first collect serials from Favorites joined to
 * friend_attendee_links and then pass them to EventsQueryBuilder, so event details come from the
 * main Database. Queries on this file go through getDatabase, which needs databaseHelper to have
 * been set by reopen.
 */
package com.selbero.azimov.store;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.pritelor.core.pojo.Friend;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ShareMyScheduleStore {

    /**
     * Replaced on each reopen and null until getInstance has called reopen, so getDatabase needs
     * an instance made by getInstance.
     */
    private DatabaseHelper databaseHelper;
    private static ShareMyScheduleStore instance;

    /**
     * Synchronized so concurrent first calls create and open only one instance; later calls return
     * it unchanged. The helper is opened with the application context from Controller.
     */
    public static synchronized ShareMyScheduleStore getInstance() {
        if (instance == null) {
            instance = new ShareMyScheduleStore();
            instance.reopen(Controller.getAppContext());
        }
        return instance;
    }

    /**
     * Closes any previous helper before making a new one, so this instance never keeps two helpers
     * open on the same file.
     */
    private void reopen(Context ctx) {
        closeHelper();
        databaseHelper = new DatabaseHelper(ctx);
    }


    /**
     * Returns each favorite serial once, whichever friend and table it came from: if two friends
     * both favorite serial 7, the array holds 7 once. The array is sized from the cursor count
     * before reading, and serials stored as TEXT are read back with getLong.
     */
    public Long[] getFavoriteSerials() {
        Cursor cursor = getDatabase().query("Favorites", new String[]{"DISTINCT serial"}, null, null, null, null, null);
        Long[] serials = new Long[cursor.getCount()];
        int counter = 0;
        while (cursor.moveToNext()) {
            serials[counter] = cursor.getLong(0);
            counter++;
        }
        cursor.close();
        return serials;
    }

    /**
     * Only rows whose table_name is event are counted, and the order is SQLite's row order because
     * no ORDER BY is given.
     */
    public Long[] getFavoriteEventIds(String friendSnId) {
        Cursor cursor = getDatabase().query("Favorites",new String[] {"serial"} ,"friend_sn_id = ? AND table_name = ?", new String[]{friendSnId, "event"}, null,null,null);
        Long[] serials = new Long[cursor.getCount()];
        int counter = 0;
        while (cursor.moveToNext()) {
            serials[counter] = cursor.getLong(0);
            counter++;
        }
        cursor.close();
        return serials;
    }


    /**
     * Returns null when no friend has that id; _id is the primary key, so at most one row can
     * match.
     */
    public Friend getFriend(String friendId) {
        Friend f = null;
        Cursor cursor = getDatabase().query("Friends", new String[]{"_id", "name", "thumb_url", "pic_url"}, "_id = ?", new String[]{friendId}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            String thumb = cursor.getString(2);
            String picture = cursor.getString(3);

            f = new Friend(id, name, thumb, picture);
        }
        cursor.close();
        return f;
    }


    /**
     * Uses the shared Friends-to-Favorites join, so the loader lists every friend who favorited
     * the serial; serial 42 is bound as the text 42, matching the TEXT serial column.
     */
    public SqlCursorLoader loadFriendsForEvent(Context context, long serial) {
        String sql = "SELECT _id,name,thumb_url,pic_url" + getFromClause();
        return new SqlCursorLoader(context, getDatabase(), sql, new String[] {String.valueOf(serial)});
    }


    /**
     * The shared and not-shared loaders both sort by name and differ only in the share flag, which
     * defaults to 0 for new friends.
     */
    public SqlCursorLoader loadSharedFriends(Context context) {
        return new SqlCursorLoader(context,getDatabase(),"Friends",new String[]{"_id AS _id","name","thumb_url","pic_url"},"share = 1",null,"name");
    }


    public SqlCursorLoader loadNotSharedFriends(Context context) {
        return new SqlCursorLoader(context,getDatabase(),"Friends",new String[]{"_id AS _id","name","thumb_url","pic_url"},"share = 0",null,"name");
    }

    /**
     * Counts the friends whose favorites contain the given serial.
     */
    public int countFavoritesFor(long attendeeId) {

        // The attendeeId argument is bound as the serial in the shared join. COUNT always yields
        // one row, so moveToFirst succeeds even with no matches and the result is then 0.
        String faveQuery = "SELECT COUNT(_id)" + getFromClause();
        Cursor cursor = getDatabase().rawQuery(
                faveQuery,
                new String[]{String.valueOf(attendeeId)});
        cursor.moveToFirst();
        int count_favorites = cursor.getInt(0);
        cursor.close();
        return count_favorites;
    }


    /**
     * Used by loadFriendsForEvent and countFavoritesFor; it ends with one placeholder, so callers
     * pass exactly one argument, the serial.
     */
    private String getFromClause() {
        return " FROM Friends JOIN Favorites ON friend_sn_id = _id WHERE serial = ?";
    }


    /**
     * Does nothing when no helper has been created yet.
     */
    private void closeHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }


    /**
     * Erases all friends, favorites and links and leaves empty tables with the same schema.
     */
    public void resetTables() {
        dropTables(getDatabase());
    }


    /**
     * IF EXISTS lets the drops succeed whether or not a table is present; createTables then
     * rebuilds all three, and without it the next query would fail on a missing table.
     */
    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Friends");
        db.execSQL("DROP TABLE IF EXISTS Favorites");
        db.execSQL("DROP TABLE IF EXISTS friend_attendee_links");
        createTables(db);
    }


    /**
     * Goes through the helper on each call; the first call creates or upgrades the file through
     * onCreate or onUpgrade.
     */
    public SQLiteDatabase getDatabase() {
        return databaseHelper.getReadableDatabase("");
    }


    /**
     * Favorites is keyed by serial, table_name and friend together, so one friend can favorite a
     * serial once per table; links are keyed by the attendee and social-network id pair.
     */
    private static void createTables(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE Friends ( _id TEXT PRIMARY KEY, name TEXT, thumb_url TEXT, pic_url TEXT, share INT DEFAULT(0));");
        db.execSQL("CREATE TABLE Favorites ( serial TEXT, table_name TEXT, friend_sn_id TEXT, PRIMARY KEY (serial,table_name,friend_sn_id));");
        db.execSQL("CREATE TABLE friend_attendee_links (attendee_id TEXT NOT NULL , social_network_id TEXT NOT NULL , PRIMARY KEY (attendee_id, social_network_id))");
    }


    /**
     * True when at least one link row exists for the attendee's serial, whichever social-network
     * id it points to.
     */
    public boolean isFriend(Attendee attendee) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db
                .query(
                        "friend_attendee_links",
                        new String[]{"attendee_id"},
                        "attendee_id = ?",
                        new String[]{attendee.getSerial() + ""}, null,
                        null, null);
        boolean friend = cursor.getCount() > 0;
        cursor.close();
        return friend;
    }


    /**
     * Builds an Attendee from the first linked attendee_id, or returns null when the id has no
     * link; with several links, the query does not fix which one comes first.
     */
    public Attendee findAttendeeBySocialNetworkId(String id) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db
                .query(
                        "friend_attendee_links",
                        new String[]{"attendee_id"},
                        "social_network_id = ?",
                        new String[]{id},
                        null,
                        null,
                        null
                );
        Attendee attendee = null;
        if (cursor.moveToFirst()) {
            attendee = new Attendee(cursor.getLong(0));
        }
        cursor.close();
        return attendee;
    }

    /**
     * idSubs is placed into the IN clause as written, so it must be a valid comma list or
     * subquery. When none of those serials are favorites of the attendee's linked ids, this
     * returns false without touching the events database. Otherwise it asks the main Database for
     * those events with the configured start date applied.
     */
    public boolean hasFavoriteEvents(Attendee attendee,String idSubs) {
        long startDate = CONFIG.getStartDate();

        final Cursor cursor;
        SQLiteDatabase db = getDatabase();
        cursor = db.rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE serial in ("+idSubs+") AND attendee_id = "+attendee.getSerial() ,null);
        ArrayList<Long> s = new ArrayList<>();
        while (cursor.moveToNext()) {
            s.add(cursor.getLong(0));
        }
        cursor.close();
        if(s.isEmpty()){
            s.add(-1l);
            return false;
        }

        EventsQueryBuilder queryBuilder = new EventsQueryBuilder();
        queryBuilder.setEventIds(s.toArray(new Long[0]));
        queryBuilder.setStartDate(new Date(startDate));
        SqlQuery query = queryBuilder.buildQuery();
        // Runs on the main events Database, not on this store's file, and only the row count is
        // used.
        final Cursor queryCountCursor = Database.getDatabase().runQuery(query);
        boolean hasEvents = (queryCountCursor.getCount() > 0);
        queryCountCursor.close();
        return hasEvents;
    }


    /**
     * Limits the friend's favorites to the serials listed by EventFavorites.getActiveEventSerialsQuery, and
     * returns the query without running it.
     */
    public SqlQuery buildFavoriteEventsQuery(Attendee attendee) {
        long startDate = CONFIG.getStartDate();

        final Cursor cursor;
        SQLiteDatabase db = getDatabase();

        String columns = EventFavorites.getActiveEventSerialsQuery();

        // The attendee serial is concatenated into the SQL, and favorites come from every
        // social-network id linked to that attendee.
        cursor = db.rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE serial in ("+columns+") AND attendee_id = "+attendee.getSerial() ,null);
        ArrayList<Long> s = new ArrayList<>();
        while (cursor.moveToNext()) {
            s.add(cursor.getLong(0));
        }

        // -1 matches no event, so the query returns nothing
        if(s.isEmpty()){
            s.add(-1l);
        }


        EventsQueryBuilder queryBuilder = new EventsQueryBuilder();
        queryBuilder.setEventIds(s.toArray(new Long[0]));
        queryBuilder.setStartDate(new Date(startDate));
        SqlQuery query = queryBuilder.buildQuery();
        // The cursor is closed only after the query is built; the returned SqlQuery still has to
        // be run by the caller.
        cursor.close();
        return query;
    }


    /**
     * Unlike the two methods above, this applies no serial filter and no start date: every
     * favorite of the attendee's linked ids is loaded, ordered by start time and then name, and an
     * empty set becomes -1 so the loader yields no rows.
     */
    public SqlCursorLoader loadFavoriteEvents(Attendee attendee) {

        SQLiteDatabase db = getDatabase();

        final Cursor cursor = db.rawQuery("SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE attendee_id = "+attendee.getSerial() ,null);
        ArrayList<Long> s = new ArrayList<>();
        while (cursor.moveToNext()) {
            s.add(cursor.getLong(0));
        }

        cursor.close();

        if(s.isEmpty()){
            s.add(-1l);
        }

        EventsQueryBuilder queryBuilder = new EventsQueryBuilder();
        queryBuilder.setEventIds(s.toArray(new Long[0]));
        queryBuilder.setOrderBy("event.time_start, event.name");

        return  queryBuilder.createLoader();
    }


    /**
     * Version 2 of sharemysched.db; a new file gets every table from onCreate.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "sharemysched.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Only an upgrade from version 1 changes anything, by adding friend_attendee_links; other
         * version pairs leave the schema as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1) {
                db.execSQL("CREATE TABLE friend_attendee_links (attendee_id TEXT NOT NULL , social_network_id TEXT NOT NULL , PRIMARY KEY (attendee_id, social_network_id))");
            }
        }
    }
}
