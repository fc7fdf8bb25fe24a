/*
 * Reads bot records from an SQLCipher database and exposes each kind as an RxJava Flowable: one
 * bot row, its sources, its introduction messages, its actions and its suggestion messages. Each
 * getter checks that the database is open when it is called and returns an empty Flowable if not.
 * Otherwise the query is deferred to subscription time and rerun on every subscription. The four
 * list getters build a join through a link table filtered by bot_id, walk the cursor, skip rows
 * with empty text, emit, then close the cursor and complete. The nested table classes hold the
 * table names and qualified column names these queries are assembled from.
 */
package com.pritelor.library.feature.bot.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.Date;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseBotStore implements BotStore {

    private static final String TAG = "DatabaseBotStore";

    /**
     * Shared by every query; the store never opens or closes it and only asks DatabaseUtil whether
     * it is open before building each Flowable.
     */
    private final SQLiteDatabase database;

    public DatabaseBotStore(final SQLiteDatabase database) {
        this.database = database;
    }


    @Override
    public Flowable<DataBot> getBots(final long botId) {
        // The open check happens at call time and is not repeated at subscription; a failure from
        // a database closed in between only reaches the catch below if it is an SQLException or
        // IllegalStateException.
        if (!DatabaseUtil.isDatabaseOpen(this.database)) {
            return Flowable.empty();
        }
        // BUFFER keeps every emitted item in memory until the subscriber requests it, so a slow
        // consumer holds the whole result set at once; the same strategy is used by every getter
        // here.
        return Flowable.create(new FlowableOnSubscribe<DataBot>() {
            @Override
            public void subscribe(FlowableEmitter<DataBot> emitter) throws Exception {
                Cursor cursor = null;
                try {
                    // Single-table query, so BotTable's unqualified column names are enough; botId
                    // is passed as a string selection argument.
                    cursor = database.query(BotTable.TABLE_NAME, BotTable.columns, "id = ? ", new String[]{String.valueOf(botId)}, null, null, null);

                    // Emits only when exactly one row matches; an unknown id (zero rows) or
                    // several matching rows give a Flowable that completes with no items.
                    if (cursor.getCount() == 1 && cursor.moveToFirst()) {

                        final long _id = cursor.getLong(0);

                        // The key is built from the row's own id, which the WHERE clause matched
                        // against botId.
                        final String key = BotUtil.buildBotKey(_id);
                        final String avatar = cursor.getString(1);
                        final String name = cursor.getString(2);


                        // Skipping onNext after cancellation avoids pushing into a cancelled
                        // subscriber; the cursor is still closed in finally.
                        if (!emitter.isCancelled()) {
                            emitter.onNext(new DataBot(key, _id, avatar, name));
                        }
                    }

                } catch (final SQLException | IllegalStateException se) {
                    Log.verbose(TAG, se.getMessage());
                    emitter.onError(se);
                } finally {
                    DatabaseUtil.closeQuietly(cursor);
                    // This onComplete also runs after onError; an RxJava 2 emitter ignores it once
                    // terminated, so subscribers see exactly one terminal event.
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the sources linked to botId through bot_bot_source; there is no ORDER BY, so the row
     * order is whatever SQLite returns.
     */
    @Override
    public Flowable<BotSource> getSources(final long botId) {
        if (!DatabaseUtil.isDatabaseOpen(this.database)) {
            return Flowable.empty();
        }
        return Flowable.create(new FlowableOnSubscribe<BotSource>() {
            @Override
            public void subscribe(FlowableEmitter<BotSource> emitter) throws Exception {
                Cursor cursor = null;
                try {
                    // This is the JOIN we need to do
                    // bot_source JOIN bot_bot_source ON bot_source.id = bot_bot_source.bot_source_id
                    // WHERE bot_bot_source.bot_id = ...
                    final String table = BotSourceTable.TABLE_NAME + " JOIN " + BotBotSourceTable.TABLE_NAME + " ON " + BotSourceTable.qualifyColumn("id") + " = " + BotBotSourceTable.qualifyColumn("bot_source_id");
                    // The columns are qualified (bot_source.id, bot_source.name) because both
                    // joined tables have an id column and a bare name would be ambiguous.
                    final SqlQuery.Builder builder = new SqlQuery.Builder();
                    builder.setColumns(BotSourceTable.columns);
                    builder.setTable(table);

                    // the bot id that all the results being queries belong to
                    builder.appendWhereArgs(BotBotSourceTable.qualifyColumn("bot_id") + " = ? ", botId);

                    // build() yields the SQL text and the argument array that rawQuery binds to
                    // its ? placeholders, so botId is bound rather than pasted into the SQL.
                    final SqlQuery sqlQuery = builder.build();
                    cursor = database.rawQuery(sqlQuery.getSql(), sqlQuery.getArgs());

                    // From the cursor's initial before-first position, moveToNext visits each row
                    // once; an empty result skips the loop and the Flowable just completes.
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(0);
                        final String name = cursor.getString(1);

                        // Rows whose name Util.isNotEmpty rejects are dropped silently, so fewer
                        // items than link rows can be emitted.
                        if (!emitter.isCancelled() && Util.isNotEmpty(name)) {
                            emitter.onNext(new BotSource(id, name));
                        }
                    }

                } catch (final SQLException | IllegalStateException se) {
                    Log.verbose(TAG, se.getMessage());
                    emitter.onError(se);
                } finally {
                    DatabaseUtil.closeQuietly(cursor);
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits one BotMessage per introduction text linked to botId, sorted by the link table's
     * sort_order.
     */
    @Override
    public Flowable<BotMessage> getMessages(final String context, final long botId, final boolean randomizeOrder) {
        if (!DatabaseUtil.isDatabaseOpen(this.database)) {
            return Flowable.empty();
        }
        return Flowable.create(new FlowableOnSubscribe<BotMessage>() {
            @Override
            public void subscribe(FlowableEmitter<BotMessage> emitter) throws Exception {
                Cursor cursor = null;
                try {
                    // This is the JOIN we need to do
                    // bot JOIN bot_bot_introduction_message ON bot.id = bot_bot_introduction_message.bot_id
                    // JOIN bot_introduction_message ON bot_bot_introduction_message.bot_introduction_message_id = bot_introduction_message.id
                    // WHERE bot_bot_introduction_message.bot_id = ... ORDER BY bot_bot_introduction_message.sort_order

                    final SqlQuery sqlQuery;

                    // Building the query has its own try, so a failure there reports onError and
                    // returns before any cursor exists; the outer finally still runs, closing the
                    // null cursor and completing.
                    try {
                        // Joining through the bot table means link rows whose bot_id has no row in
                        // bot produce nothing, unlike getSources, which does not join bot.
                        final String table = BotTable.TABLE_NAME + " JOIN " + BotBotIntroMessageTable.TABLE_NAME + " ON " + BotTable.qualifyColumn("id") + " = " + BotBotIntroMessageTable.qualifyColumn("bot_id")
                                    +
                                    " JOIN " + BotIntroMessageTable.TABLE_NAME + " ON " + BotBotIntroMessageTable.qualifyColumn("bot_introduction_message_id") + " = " + BotIntroMessageTable.qualifyColumn("id");
                        // randomizeOrder only picks the sort direction: with sort orders 1, 2, 3,
                        // true yields 3, 2, 1 and false yields 1, 2, 3.
                        final String order = randomizeOrder ? " DESC " : " ASC ";

                        final SqlQuery.Builder builder = new SqlQuery.Builder();
                        // BotIntroMessageTable.columns is id then text, so cursor index 1 read
                        // below is the message text.
                        builder.setColumns(BotIntroMessageTable.columns);
                        builder.setTable(table);

                        // the bot id that all the results being queries belong to
                        builder.appendWhereArgs(BotBotIntroMessageTable.qualifyColumn("bot_id") + " = ? ", botId);

                        final String sortOrderName = BotBotIntroMessageTable.qualifyColumn("sort_order");
                        builder.setOrderBy(sortOrderName + order);

                        sqlQuery = builder.build();
                    } catch (final SQLException | IllegalStateException se) {
                        Log.verbose(TAG, se.getMessage());
                        emitter.onError(se);
                        return;
                    }

                    try {
                        // The query runs in a second try whose catch covers only SQLException and
                        // IllegalStateException from executing and reading the cursor.
                        cursor = database.rawQuery(sqlQuery.getSql(), sqlQuery.getArgs());

                        // The key depends only on botId, so it is built once before the loop.
                        final String key = BotUtil.buildBotKey(botId);
                        while (cursor.moveToNext()) {
                            final String intro = cursor.getString(1);
                            if (!emitter.isCancelled() && !TextUtils.isEmpty(intro)) {
                                // Each message gets a fresh random UUID and the current time for
                                // both date arguments, so two subscriptions produce messages with
                                // different ids and times for the same text.
                                final Date date = new Date();
                                final String messageId = UUID.randomUUID().toString();
                                // "simple" tags introduction messages; getMessagesOrdered builds
                                // the same shape with "suggestion".
                                final BotMessage botMessage = new BotMessage(messageId, "success", "simple", null, date, date, context, key,
                                        intro, new EmptyBotMessageData(), null, null, null);
                                emitter.onNext(botMessage);
                            }
                        }
                    } catch (SQLException | IllegalStateException e) {
                        Log.verbose(TAG, e.getMessage());
                        emitter.onError(e);
                    }
                } finally {
                    DatabaseUtil.closeQuietly(cursor);
                    emitter.onComplete();
                }

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the actions linked to botId through bot_bot_intent_action, with no ORDER BY and
     * without joining the bot table.
     */
    @Override
    public Flowable<BotAction> getActions(final long botId) {
        if (!DatabaseUtil.isDatabaseOpen(this.database)) {
            return Flowable.empty();
        }
        return Flowable.create(new FlowableOnSubscribe<BotAction>() {
            @Override
            public void subscribe(FlowableEmitter<BotAction> emitter) throws Exception {
                // Validate table
                Cursor cursor = null;
                // Checked at subscription time: if either table is absent, no query runs and the
                // subscriber only sees completion, not an error.
                if (DatabaseUtil.hasTable(database, BotBotActionTable.TABLE_NAME) && DatabaseUtil.hasTable(database, BotActionTable.TABLE_NAME)) {

                    try {
                        // This is the JOIN we need to do
                        // bot_intent_action JOIN bot_bot_intent_action ON bot_intent_action.id = bot_bot_intent_action.bot_intent_action_id

                        final String table = BotActionTable.TABLE_NAME + " JOIN " + BotBotActionTable.TABLE_NAME + " ON " + BotActionTable.qualifyColumn("id") + " = " + BotBotActionTable.qualifyColumn("bot_intent_action_id");
                        // Columns are qualified because both joined tables have an id column.
                        final SqlQuery.Builder builder = new SqlQuery.Builder();
                        builder.setColumns(BotActionTable.columns);
                        builder.setTable(table);

                        // the bot id that all the results being queries belong to
                        builder.appendWhereArgs(BotBotActionTable.qualifyColumn("bot_id") + " = ? ", botId);

                        final SqlQuery sqlQuery = builder.build();
                        cursor = database.rawQuery(sqlQuery.getSql(), sqlQuery.getArgs());

                        while (cursor.moveToNext()) {
                            // Indexes 0 to 2 follow BotActionTable.columns: id, intent, uri.
                            final long id = cursor.getLong(0);
                            final String intent = cursor.getString(1);
                            final String uri = cursor.getString(2);

                            // Both intent and uri must pass Util.isNotEmpty; the uri is trimmed
                            // before Uri.parse so stored surrounding whitespace does not end up in
                            // the parsed Uri.
                            if (!emitter.isCancelled() && Util.isNotEmpty(intent) && Util.isNotEmpty(uri)) {
                                emitter.onNext(new BotAction(id, intent, Uri.parse(uri.trim())));
                            }
                        }
                    } catch (final SQLException | IllegalStateException se) {
                        Log.verbose(TAG, se.getMessage());
                        emitter.onError(se);
                    } finally {
                        DatabaseUtil.closeQuietly(cursor);
                        emitter.onComplete();
                    }
                } else {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Follows getMessages over the suggestion tables, with the table-existence guard used by
     * getActions; items carry the type "suggestion".
     */
    @Override
    public Flowable<BotMessage> getMessagesOrdered(final String context, final long botId, final boolean randomizeOrder) {
        if (!DatabaseUtil.isDatabaseOpen(this.database)) {
            return Flowable.empty();
        }
        return Flowable.create(new FlowableOnSubscribe<BotMessage>() {
            @Override
            public void subscribe(FlowableEmitter<BotMessage> emitter) throws Exception {
                // Validate table
                Cursor cursor = null;
                // If either suggestion table is absent the Flowable completes empty instead of
                // failing on an unknown table.
                if (DatabaseUtil.hasTable(database, BotBotSuggestionMessageTable.TABLE_NAME) && DatabaseUtil.hasTable(database, BotSuggestionMessageTable.TABLE_NAME)) {

                    try {
                        // This is the JOIN we need to do
                        // bot JOIN bot_bot_suggestion_message ON bot.id = bot_bot_suggestion_message.bot_id
                        // JOIN bot_suggestion_message ON bot_bot_suggestion_message.bot_suggestion_message_id = bot_suggestion_message.id
                        // WHERE bot_bot_suggestion_message.bot_id = ... ORDER BY bot_bot_suggestion_message.sort_order

                        final String table = BotTable.TABLE_NAME + " JOIN " + BotBotSuggestionMessageTable.TABLE_NAME + " ON " + BotTable.qualifyColumn("id") + " = " + BotBotSuggestionMessageTable.qualifyColumn("bot_id")
                                +
                                " JOIN " + BotSuggestionMessageTable.TABLE_NAME + " ON " + BotBotSuggestionMessageTable.qualifyColumn("bot_suggestion_message_id") + " = " + BotSuggestionMessageTable.qualifyColumn("id");

                        // As in getMessages, true sorts sort_order descending and false ascending.
                        final String order = randomizeOrder ? " DESC " : " ASC ";

                        final SqlQuery.Builder builder = new SqlQuery.Builder();
                        // BotSuggestionMessageTable.columns is id then message, so index 1 read
                        // below is the suggestion text.
                        builder.setColumns(BotSuggestionMessageTable.columns);
                        builder.setTable(table);

                        // the bot id that all the results being queries belong to
                        builder.appendWhereArgs(BotBotSuggestionMessageTable.qualifyColumn("bot_id") + " = ? ", botId);

                        final String sortOrderName = BotBotSuggestionMessageTable.qualifyColumn("sort_order");
                        builder.setOrderBy(sortOrderName + order);

                        final SqlQuery sqlQuery = builder.build();
                        cursor = database.rawQuery(sqlQuery.getSql(), sqlQuery.getArgs());

                        final String key = BotUtil.buildBotKey(botId);
                        while (cursor.moveToNext()) {
                            final String suggestion = cursor.getString(1);
                            if (!emitter.isCancelled() && !TextUtils.isEmpty(suggestion)) {
                                final Date date = new Date();
                                final String messageId = UUID.randomUUID().toString();
                                // Same per-item construction as getMessages: a new UUID and the
                                // current time for each row.
                                final BotMessage botMessage = new BotMessage(messageId, "success", "suggestion", null, date, date, context, key,
                                        suggestion, new EmptyBotMessageData(), null, null, null);
                                emitter.onNext(botMessage);
                            }
                        }
                    } catch (final SQLException | IllegalStateException se) {
                        Log.verbose(TAG, se.getMessage());
                        emitter.onError(se);
                    } finally {
                        DatabaseUtil.closeQuietly(cursor);
                        emitter.onComplete();
                    }
                } else {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * The queries write their join and sort column names as literals passed to qualifyColumn
     * rather than using the COLUMN_ constants, so renaming a column means changing both places.
     */
    static class BotTable {
        final static String TABLE_NAME = "bot";

        // unqualified on purpose: used for a single-table query
        static final String[] columns =
        {
            "id",
            "name",
            "avatar"
        };

        /**
         * Prefixes the table name, e.g. qualifyColumn("id") gives "bot.id"; used for join
         * conditions while BotTable.columns stays unqualified.
         */
        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotSourceTable {
        final static String TABLE_NAME = "bot_source";
        /**
         * These initializers call qualifyColumn during class initialization; that works because
         * TABLE_NAME is a constant set from a literal, so it already holds "bot_source" and
         * COLUMN_ID becomes "bot_source.id".
         */
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_NAME = qualifyColumn("name");

        /**
         * getSources reads index 0 as the id and index 1 as the name, so this order must be kept.
         */
        static final String[] columns =
        {
            COLUMN_ID,
            COLUMN_NAME
        };

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotBotSourceTable {
        final static String TABLE_NAME = "bot_bot_source";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_BOT_ID = qualifyColumn("bot_id");
        final static String COLUMN_BOT_SOURCE_ID = qualifyColumn("bot_source_id");
        /**
         * Order is id, bot_id, bot_source_id.
         */
        final static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_BOT_ID, COLUMN_BOT_SOURCE_ID};

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotActionTable {
        final static String TABLE_NAME = "bot_intent_action";

        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_INTENT = qualifyColumn("intent");
        final static String COLUMN_URI = qualifyColumn("uri");

        /**
         * getActions reads indexes 0, 1 and 2 in this order, so reordering changes which value
         * becomes the intent or the uri.
         */
        static final String[] columns =
        {
            COLUMN_ID,
            COLUMN_INTENT,
            COLUMN_URI
        };

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotBotActionTable {
        final static String TABLE_NAME = "bot_bot_intent_action";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_BOT_ID = qualifyColumn("bot_id");
        final static String COLUMN_BOT_INTENT_ACTION_ID = qualifyColumn("bot_intent_action_id");
        final static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_BOT_ID, COLUMN_BOT_INTENT_ACTION_ID};

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }


    static class BotIntroMessageTable {
        final static String TABLE_NAME = "bot_introduction_message";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_TEXT = qualifyColumn("text");
        /**
         * getMessages reads index 1 as the text.
         */
        final static String[] columns = { COLUMN_ID, COLUMN_TEXT };

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotBotIntroMessageTable {
        final static String TABLE_NAME = "bot_bot_introduction_message";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_BOT_ID = qualifyColumn("bot_id");
        final static String COLUMN_BOT_INTRO_MESSAGE_ID = qualifyColumn("bot_introduction_message_id");
        /**
         * The sort_order values in this table decide the order of getMessages output.
         */
        final static String COLUMN_BOT_SORT_ORDER = qualifyColumn("sort_order");

        final static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_BOT_ID, COLUMN_BOT_INTRO_MESSAGE_ID, COLUMN_BOT_SORT_ORDER };

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotSuggestionMessageTable {
        final static String TABLE_NAME = "bot_suggestion_message";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_MESSAGE = qualifyColumn("message");
        /**
         * getMessagesOrdered reads index 1 as the suggestion text.
         */
        final static String[] columns = { COLUMN_ID, COLUMN_MESSAGE };

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }

    static class BotBotSuggestionMessageTable {
        final static String TABLE_NAME = "bot_bot_suggestion_message";
        final static String COLUMN_ID = qualifyColumn("id");
        final static String COLUMN_BOT_ID = qualifyColumn("bot_id");
        final static String COLUMN_BOT_SUGGESTION_MESSAGE_ID = qualifyColumn("bot_suggestion_message_id");
        /**
         * The sort_order values in this table decide the order of getMessagesOrdered output.
         */
        final static String COLUMN_BOT_SORT_ORDER = qualifyColumn("sort_order");

        final static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_BOT_ID, COLUMN_BOT_SUGGESTION_MESSAGE_ID, COLUMN_BOT_SORT_ORDER};

        static String qualifyColumn(final String column) {
            return TABLE_NAME + "." + column;
        }
    }
}
