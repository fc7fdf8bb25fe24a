/*
 * Stores chats in a local SQLite table, one row per chat with its tip id and tip type id, sender,
 * text, creation time, upload status and chat type, and rebuilds Chat objects from those rows. A
 * single instance is created by init with the application context and holds the writable database
 * opened through the inner helper; getInstance only returns that instance, and Validate rejects
 * the call if init has not run. insert writes a row and then publishes the re-read chat on the
 * insert subject inherited from UploadTable. The onUpload methods change a row's status and
 * publish on the matching start, fail or success subject. A schema version change or reset drops
 * and recreates the table, so every stored chat is discarded.
 */
package com.dorralio.livesafesdk.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.common.UploadTable;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.Date;

public final class ChatTable extends UploadTable<Chat> {
    private static final String TAG = "ChatTable";

    // schema
    private static final int VERSION = 3;
    private static final String TABLE_NAME = "chatTable";
    private static final String DATABASE_NAME = "com.dorralio.livesafesdk.chat.db";
    private static final String ID_COLUMN = "_id";
    private static final String TIP_ID_COLUMN = "tipId";
    private static final String USER_ID_COLUMN = "userId";
    private static final String USERNAME_COLUMN = "username";
    private static final String CHAT_COLUMN = "chat";
    private static final String DATE_CREATED_COLUMN = "dateCreated";
    private static final String UPLOAD_STATUS_COLUMN = "uploadStatus";
    private static final String CHAT_TYPE_COLUMN = "chatType";
    private static final String TIP_TYPE_ID_COLUMN = "tipTypeId";

    /**
     * Process-wide singleton that only init assigns; the null check in init is not synchronized.
     */
    private static ChatTable INSTANCE;

    /**
     * The application context from init, kept so buildChat can look up tip types when rows are
     * read back.
     */
    private Context context;

    private ChatTable(Context context) {
        // getWritableDatabase runs the helper's onCreate or onUpgrade when needed, so the table
        // exists before the inherited database field is used.
        database = new DatabaseHelper(context).getWritableDatabase();
        this.context = context;
    }

    /**
     * The rebuilt Tip carries only the id and the type found in TipTypeTable for the stored tip
     * type id; its other fields keep the builder defaults.
     */
    private Chat buildChat(int id, String chat, int tipId, int tipTypeId, int userId,
                           String username, long date, UploadStatus status, Chat.ChatType chatType) {
        Tip tip = new Tip.Builder()
                .setId(tipId)
                .setType(TipTypeTable.init(context).get(tipTypeId))
                .build();

        Chat.Builder chatBuilder = new Chat.Builder(tip);
                chatBuilder.setMessage(chat).setDateCreated(new Date(date)).setId(id)
                .setChatType(chatType).setStatus(status).setSender(userId, username);
        return chatBuilder.build();
    }

    private String getCreateTableSql() {
        // The column order here differs from the order of the constants, but onCreate and reset
        // both use this one string, so the schema stays the same on both paths.
        return String.format(
                "CREATE TABLE %s (" +
                        "%s integer PRIMARY KEY AUTOINCREMENT, " + // id
                        "%s integer, " + // tipId
                        "%s integer, " + // userId
                        "%s text, " + // chat
                        "%s long, " + // dateCreated
                        "%s text, " + // username
                        "%s integer, " + // uploadStatus
                        "%s text, " + // chatType
                        "%s integer" + // tiptypeid
                        ");",
                TABLE_NAME,
                ID_COLUMN,
                TIP_ID_COLUMN,
                USER_ID_COLUMN,
                CHAT_COLUMN,
                DATE_CREATED_COLUMN,
                USERNAME_COLUMN,
                UPLOAD_STATUS_COLUMN,
                CHAT_TYPE_COLUMN,
                TIP_TYPE_ID_COLUMN);
    }

    public static ChatTable getInstance() {
        Validate.notNull(INSTANCE, "ChatTable INSTANCE");
        return INSTANCE;
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * unchanged.
     */
    public static ChatTable init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ChatTable(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Returns true when at least one row with this id was updated, and false when no row matches.
     */
    private boolean updateStatus(long id, UploadStatus status) {
        ContentValues cv = new ContentValues();
        cv.put(UPLOAD_STATUS_COLUMN, status.getValue());

        String whereClause = String.format("%s = ?", ID_COLUMN);
        String[] whereArgs = new String[]{Long.toString(id)};

        long result = database.update(TABLE_NAME, cv, whereClause, whereArgs);

        return result > 0;
    }

    /**
     * Reads one row by primary key and throws IllegalStateException unless exactly one row
     * matches; the finally block closes the cursor even when building the chat throws.
     */
    public Chat get(long id) {
        String[] selection = new String[]{Long.toString(id)};
        Cursor c = database.query(TABLE_NAME, null, ID_COLUMN + " = ?", selection, null, null, null, null);
        try {
        if (c.getCount() != 1) {
            throw new IllegalStateException("invalid row id: " + id);
        }
        c.moveToFirst();

        return buildChat(
                getInt(c, ID_COLUMN),
                getString(c, CHAT_COLUMN),
                getInt(c, TIP_ID_COLUMN),
                getInt(c, TIP_TYPE_ID_COLUMN),
                getInt(c, USER_ID_COLUMN),
                getString(c, USERNAME_COLUMN),
                getLong(c, DATE_CREATED_COLUMN),
                UploadStatus.from(getInt(c, UPLOAD_STATUS_COLUMN)),
                Chat.ChatType.from(getString(c,CHAT_TYPE_COLUMN)));
        } finally {
            c.close();
        }
    }

    public long insert(Chat chat, UploadStatus status) {
        Validate.notNull(chat, "chat");
        Validate.notNull(status, "status");

        ContentValues cv = new ContentValues();
        // The tip columns are written only when a tip is present; otherwise they are left null in
        // the row.
        if (chat.getTip() != null) {
            cv.put(TIP_ID_COLUMN, chat.getTip().getId());
            cv.put(TIP_TYPE_ID_COLUMN, chat.getTip().getType().getValue());
        }
        cv.put(USER_ID_COLUMN, chat.getSenderId());
        if(chat.getSenderName() != null)
            cv.put(USERNAME_COLUMN, chat.getSenderName());
        cv.put(CHAT_COLUMN, chat.getMessage());
        cv.put(DATE_CREATED_COLUMN, chat.getDateCreated().getTime());
        cv.put(UPLOAD_STATUS_COLUMN, status.getValue());
        cv.put(CHAT_TYPE_COLUMN, chat.getChatType().get());


        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the caller gets that
        // value unchanged.
        long id = database.insert(TABLE_NAME, null, cv);
        if (id == -1) {
            String msg = "error inserting chat: " + chat.toString();
        } else {
            String msg = "inserted chat: " + chat.toString();
            // Subscribers receive the chat as read back from the table, with its new row id and
            // stored status, rather than the argument.
            onInsertSubject.onNext(get(id));
        }

        return id;
    }

    public void onUploadFail(Chat chat, long id) {
        if (this.updateStatus(id, UploadStatus.FAILED)) {
            String msg = "set chat to FAILED: " + id;
        } else {
            String msg = "could not set chat to FAILED: " + id;
        }
        // The failure event is published even when no row was updated, and get throws if the row
        // no longer exists.
        uploadFailSubject.onNext(get(id));
    }

    public void onUploadStart(Chat chat, long id) {
        // Subscribers receive a copy of the passed chat with IN_PROGRESS status; unlike the other
        // events, the row is not read back here.
        Chat c = new Chat.Builder(chat).setStatus(UploadStatus.IN_PROGRESS).build();
        if (this.updateStatus(id, UploadStatus.IN_PROGRESS)) {
            String msg = "set chat to IN_PROGRESS: " + id;
        } else {
            String msg = "could not set chat to IN_PROGRESS: " + id;
        }
        uploadStartSubject.onNext(c);
    }

    public void onUploadSuccess(Chat chat, long id) {
        // Besides the status, the stored creation time is replaced with the passed chat's date,
        // which the upload service takes from the chat the server returns.
        if (this.updateStatus(id, chat.getDateCreated().getTime(), UploadStatus.SUCCEEDED)) {
            String msg = "set chat to SUCCEEDED: " + id;
        } else {
            String msg = "could not set chat to SUCCEEDED: " + id;
        }
        uploadSuccessSubject.onNext(get(id));
    }

    /**
     * Drops and recreates the table on the open database, deleting every stored chat.
     */
    public void reset() {
        String sql = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
        database.execSQL(sql);
        database.execSQL(getCreateTableSql());
    }

    /**
     * Same as the other updateStatus overload, but it also writes a new creation time in the same
     * update.
     */
    private boolean updateStatus(long id, long newDateCreated, UploadStatus status) {
        ContentValues cv = new ContentValues();
        cv.put(UPLOAD_STATUS_COLUMN, status.getValue());
        cv.put(DATE_CREATED_COLUMN, newDateCreated);

        String whereClause = String.format("%s = ?", ID_COLUMN);
        String[] whereArgs = new String[]{Long.toString(id)};

        long result = database.update(TABLE_NAME, cv, whereClause, whereArgs);

        return result > 0;
    }

    /**
     * A non-static inner class, so onCreate can call the outer getCreateTableSql.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getCreateTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
