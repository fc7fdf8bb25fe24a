/*
 * Keeps a session's live stream messages in the SessionLiveStreamMessages table of the encrypted
 * user database. Messages written on the device go in through addMessage with synchronised 0 and a
 * fresh uuid; getUnsynchronisedMessages hands them out and markSynchronised flags them by _id.
 * Messages from the server go through saveMessage, which replaces any row with the same uuid. The
 * loaders list either top-level messages or the replies to one message, showing hidden rows only
 * to their own author.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SessionLiveStreamMessages extends UserDataBase {
    /**
     * status defaults to the lower-cased UNMODERATED name, the same form saveMessage writes for
     * every status.
     */
    public static final String CREATE_TABLE_V1 = "CREATE TABLE SessionLiveStreamMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_serial INTEGER, stream_id TEXT, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0), stream_type TEXT, uuid TEXT UNIQUE, status TEXT DEFAULT('" + StreamStatus.UNMODERATED.name().toLowerCase() + "'),visible INTEGER DEFAULT(1));";
    /**
     * Same as V1 plus the orig_uuid and anonymous columns that the loaders and sync queries read.
     */
    public static final String CREATE_TABLE_V2 = "CREATE TABLE SessionLiveStreamMessages ( _id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_serial INTEGER, stream_id TEXT, pid TEXT, message TEXT, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, synchronised INTEGER DEFAULT(0), stream_type TEXT, uuid TEXT UNIQUE, orig_uuid TEXT, status TEXT DEFAULT('" + StreamStatus.UNMODERATED.name().toLowerCase() + "'),visible INTEGER DEFAULT(1),anonymous INTEGER DEFAULT(0));";

    public enum StreamStatus {
        ALLOWED,
        UNMODERATED,
        REJECTED,
        MODERATOR
    }

    public enum StreamType {
        MESSAGE("m"),
        TWEET("t"),
        PHOTO("p");
        
        public final String shortName;

        private StreamType(String shortName) {
            this.shortName = shortName;
        }

        /**
         * Maps a stored one-letter code back to its type; an unknown or null code falls back to
         * MESSAGE instead of failing.
         */
        public static StreamType fromShortName(String shortName) {
            for (StreamType streamType : values()) {
                if (streamType.shortName.equals(shortName)) {
                    return streamType;
                }
            }
            return MESSAGE;
        }
    }

    private static String[] getMessagesSelectionArgs(Context context, String streamId) {
        // Fills the three placeholders of getMessagesSelection in order: stream id, visible=1 and
        // the current attendee id, so attendees still see their own hidden messages.
        return new String[]{streamId, "1", Long.toString(AttendeeApi.getInstance().getAttendeeId())};
    }

    public static SqlCursorLoader getRepliesLoader(Context context, String streamId, String origUuid) {
        String[] projection = new String[]{"_id", "attendee_serial", "message", "stream_type", "timestamp", "synchronised", "status", "uuid", "orig_uuid", "anonymous"};
        String[] selectionArgs = new String[]{streamId, "1", Long.toString(AttendeeApi.getInstance().getAttendeeId()), origUuid};
        // Replies to one message, oldest first, with the same visibility rule as the top-level
        // list.
        return new SqlCursorLoader(context, getDatabase(), "SessionLiveStreamMessages", projection, "stream_id=? AND (visible=? OR attendee_serial=?) AND orig_uuid=?", selectionArgs, "timestamp ASC");
    }

    public static SqlCursorLoader getMessagesLoader(Context context, String streamId) {
        String[] projection = new String[]{"_id", "attendee_serial", "message", "stream_type", "timestamp", "synchronised", "status", "uuid", "orig_uuid", "anonymous"};
        String selection = getMessagesSelection();
        String[] selectionArgs = getMessagesSelectionArgs(context, streamId);
        // Top-level messages of the stream, newest first.
        return new SqlCursorLoader(context, getDatabase(context), "SessionLiveStreamMessages", projection, selection, selectionArgs, "timestamp DESC");
    }

    public static Cursor getUnsynchronisedMessages(Context context, String streamId) {
        // Returns the current pid's rows of this stream with synchronised 0; the caller closes the
        // cursor, and the _id values are what markSynchronised expects.
        return getDatabase().query("SessionLiveStreamMessages", new String[]{"_id", "uuid", "stream_type", "message", "timestamp", "orig_uuid", "anonymous"}, "pid = ? AND stream_id = ? AND synchronised=0", new String[]{Model.getDbName(), streamId}, null, null, null);
    }

    /**
     * Timestamp, status and visible are left to the column defaults, so a new message starts
     * unmoderated and visible, stamped with the insert time.
     */
    public static void addMessage(Context context, String streamId, String message, StreamType streamType, String origUuid, boolean anonymous) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("attendee_serial", Long.valueOf(AttendeeApi.getInstance().getAttendeeId()));
        contentValues.put("stream_id", streamId);
        contentValues.put("stream_type", streamType.shortName);
        contentValues.put("message", message);
        contentValues.put("synchronised", Integer.valueOf(0));
        contentValues.put("pid", Model.getDbName());
        // Because uuid is UNIQUE, a later saveMessage with this same uuid replaces the row.
        contentValues.put("uuid", UUID.randomUUID().toString());
        contentValues.put("orig_uuid", origUuid);
        contentValues.put("anonymous", Integer.valueOf(anonymous ? 1 : 0));
        // insert returns the new row id, or -1 when the insert fails.
        Log.verbose("SessionLiveStreamMessages", "Added " + getDatabase().insert("SessionLiveStreamMessages", null, contentValues));
    }

    /**
     * Stores a server message as already synchronised; CONFLICT_REPLACE deletes any row with the
     * same uuid and inserts this one, which then gets a new _id.
     */
    public static void saveMessage(Context context, String uuid, int attendeeSerial, String streamId, String message, StreamType streamType, String timestamp, StreamStatus streamStatus, int visible, String origUuid, boolean anonymous) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", uuid);
        contentValues.put("attendee_serial", Integer.valueOf(attendeeSerial));
        contentValues.put("stream_id", streamId);
        contentValues.put("stream_type", streamType.shortName);
        contentValues.put("status", streamStatus.name().toLowerCase());
        contentValues.put("message", message);
        contentValues.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        contentValues.put("synchronised", Integer.valueOf(1));
        contentValues.put("pid", Model.getDbName());
        contentValues.put("visible", Integer.valueOf(visible));
        contentValues.put("orig_uuid", origUuid);
        contentValues.put("anonymous", Integer.valueOf(anonymous ? 1 : 0));
        getDatabase().insertWithOnConflict("SessionLiveStreamMessages", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void markSynchronised(Context context, List<Integer> ids) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synchronised", Integer.valueOf(1));
        // Ids are joined into the IN list, e.g. [2, 9] gives "_id IN (2,9)", limited to the
        // current pid.
        getDatabase().update("SessionLiveStreamMessages", contentValues, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{Model.getDbName()});
    }

    private static String getMessagesSelection() {
        // An orig_uuid stored as the text "null" also counts as top-level, so such messages stay
        // in the main list.
        return "stream_id=? AND (visible=? OR attendee_serial=?) AND (orig_uuid IS NULL OR orig_uuid = 'null') ";
    }
}
