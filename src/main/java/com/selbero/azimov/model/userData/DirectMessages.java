package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Direct messages per profile (pid), grouped into conversations by other_attendee_serial. sent is
 * 1 for outgoing and 0 for received.
 */
public class DirectMessages extends UserDataBase {

    public static SqlCursorLoader createConversationLoader(Context context, long otherAttendeeSerial) {
        // Oldest message first.
        return new SqlCursorLoader(context, getDatabase(context), "DirectMessages",
                new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "synchronised"},
                "other_attendee_serial=? AND pid=?",
                new String[]{Long.toString(otherAttendeeSerial), Model.getDbName()}, "timestamp ASC");
    }

    public static void markConversationRead(Context context, int otherAttendeeSerial) {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        // Marks sent and received messages alike.
        getDatabase().update("DirectMessages", cv, "other_attendee_serial =? AND pid = ?", new String[]{Integer.toString(otherAttendeeSerial), Model.getDbName()});
    }

    /**
     * Returns the latest message per conversation as a table with columns:
     * * _id
     * * other_attendee_serial
     * * message
     * * message count
     * * read count
     * * timestamp
     *
     * @param context
     */
    public static SqlCursorLoader createInboxLoader(Context context) {
        SqlQuery query = new SqlQuery();
        // The scalar subquery takes the first row of the newest-first order: the latest text per
        // conversation. sum(read) is the read count, so unread = count(*) - sum(read).
        query.appendSql("SELECT _id,other_attendee_serial,("
                + "SELECT message FROM DirectMessages last_message  WHERE last_message.other_attendee_serial = inbox.other_attendee_serial AND pid=? ORDER BY timestamp DESC"
                + "), count(*), sum(read),timestamp FROM DirectMessages inbox WHERE pid=? GROUP BY other_attendee_serial ORDER BY timestamp DESC");

        // pid is bound twice, in order: first the subquery's ?, then the outer one.
        return new SqlCursorLoader(context, getDatabase(context), query.getSql(), new String[]{Model.getDbName(), Model.getDbName()});
    }

    /**
     * Returns all the not synchronised messages
     */
    public static Cursor getUnsynchronisedMessages(Context context) {
        return getDatabase(context).query(
                "DirectMessages",
                new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "uuid"},
                "pid = ? AND synchronised=0",
                new String[]{Model.getDbName()},
                null, null, null);
    }

    /**
     * Returns the number of unread received messages
     */
    public static int countUnread(Context context) {
        Cursor c = getDatabase().query(
                "DirectMessages",
                new String[]{"_id"},
                "pid = ? AND read=0 AND sent=0",
                new String[]{Model.getDbName()},
                null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public static boolean storeSyncedMessage(Context context, int otherAttendee, boolean sent, String message, String timestamp, String uuid) {
        ContentValues cv = new ContentValues();
        cv.put("other_attendee_serial", otherAttendee);
        // Sent messages are stored as read. For received ones, read is left to the column default.
        cv.put("sent", sent);
        if (sent) {
            cv.put("read", 1);
        }
        cv.put("message", message);
        // The server timestamp is parsed and written back in the local timestamp format.
        cv.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        cv.put("synchronised", 1);
        cv.put("pid", Model.getDbName());
        cv.put("uuid", uuid);
        // CONFLICT_REPLACE replaces a row that collides on a unique constraint instead of failing.
        // The method returns false only when the insert returns -1.
        long result = getDatabase(context).insertWithOnConflict("DirectMessages", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    public static void queueOutgoingMessage(Context context, int toAttendeeSerial, String message) {
        ContentValues cv = new ContentValues();
        cv.put("other_attendee_serial", toAttendeeSerial);
        cv.put("sent", 1);
        cv.put("message", message);
        // synchronised 0 puts the message in getUnsynchronisedMessages. The random uuid is what
        // that query returns as its identity.
        cv.put("synchronised", 0);
        cv.put("read", 1);
        cv.put("pid", Model.getDbName());
        cv.put("uuid", UUID.randomUUID().toString());

        getDatabase().insert("DirectMessages", null, cv);
    }

    /**
     * Marks the messages as synchronised
     *
     * @param idList
     */
    public static void markMessagesSynchronised(Context context, List<Integer> idList) {
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);
        // The ids are joined straight into the SQL, so they must be integer _id values from
        // getUnsynchronisedMessages.
        getDatabase(context).update("DirectMessages", cv, "_id IN (" + TextUtils.join(",", idList) + ") AND pid = ?", new String[]{Model.getDbName()});
    }
}
