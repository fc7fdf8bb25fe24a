/*
 * Stores bot chat messages in the bot_message table of an SQLCipher database, and returns each
 * operation as a Flowable whose body runs when it is subscribed. Writes flatten a BotMessage into
 * ContentValues: timestamps become epoch milliseconds, the data goes through its own serialize,
 * and additional content goes through the shared parser. Reads rebuild messages by column position
 * and choose the data class from the type column. Insert, upsert and removeByGuid each emit their
 * result inside a transaction, before it is marked successful. A method returns an empty Flowable
 * when the database is closed or its guid or message argument is null.
 */
package com.pritelor.library.feature.bot.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqlQuery;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseBotMessageStore implements BotMessageStore {

    /**
     * The open check runs when a method is called, not when the returned Flowable is subscribed.
     */
    private final SQLiteDatabase database;
    /**
     * Converts additional content to and from the single additional_content text column.
     */
    private final BotAdditionalContentParser contentParser;

    public DatabaseBotMessageStore(final SQLiteDatabase database, final BotAdditionalContentParser contentParser) {
        super();
        this.database = database;
        this.contentParser = contentParser;
    }

    @Override
    public Flowable<BotMessage> insert(final BotMessage message) {
        // No id is written, so the database assigns one, and the emitted copy carries the row id
        // returned by insertOrThrow. getData() and both timestamps are dereferenced, so a null
        // there fails the stream.
        if (DatabaseUtil.isDatabaseOpen(database) && message != null) {
            // The body runs once for each subscription, so subscribing twice inserts two rows.
            return Flowable.create(e -> {
                final ContentValues values = new ContentValues();

                values.put("type", message.getType());
                values.put("guid", message.getGuid());
                values.put("request_status", message.getRequestStatus());
                values.put("intent", message.getIntent());
                values.put("received_timestamp", message.getReceivedTimestamp().getTime());
                values.put("sent_timestamp", message.getSentTimestamp().getTime());
                values.put("recipient_id", message.getRecipientGuid());
                values.put("sender_id", message.getSenderGuid());
                values.put("text", message.getText());
                values.put("data", message.getData().serialize());
                values.put("conversation_id", message.getConversationId());
                values.put("context", message.getContext());
                values.put("additional_content", serializeAdditionalContent(message));

                database.beginTransaction();
                try {
                    // onNext happens before setTransactionSuccessful, so the subscriber gets the
                    // message before endTransaction commits it.
                    final long inserted = database.insertOrThrow("bot_message", null, values);
                    final BotMessage populated = new BotMessage(inserted, message);
                    if (!e.isCancelled()) {
                        e.onNext(populated);
                    }
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    Log.verbose("DatabaseBotMessageStore", "SQLException: " + ex.getMessage() + " \n" + message.getSenderGuid());
                    e.tryOnError(ex);
                } finally {
                    database.endTransaction();
                    // Runs in finally; after a signalled error this completion has no effect.
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
        }
        return Flowable.empty();
    }

    @Override
    public Flowable<BotMessage> upsert(final BotMessage message) {
        // A message without an id is written only if a row with its guid already exists; otherwise
        // the stream fails with IllegalArgumentException. A message with an id is written under
        // that id whether or not such a row exists.
        if (DatabaseUtil.isDatabaseOpen(database) && message != null) {
            return Flowable.create(e -> {
                database.beginTransaction();
                try {
                    Long id = message.getId();
                    // Without an id, column 0 (id) of the first row matching the guid supplies it.
                    // No match leaves id null.
                    if (id == null) {
                        final SqlQuery.Builder builder = new SqlQuery.Builder();
                        builder.setTable("bot_message");
                        builder.setColumns(BotMessageTable.columns);
                        builder.appendWhereArgs("guid = ? ", message.getGuid());
                        final SqlQuery query = builder.build();

                        final Cursor cursor = database.rawQuery(query.getSql(), query.getArgs());
                        try {
                            if (cursor.moveToFirst()) {
                                id = cursor.getLong(0);
                            }
                        } finally {
                            DatabaseUtil.closeQuietly(cursor);
                        }
                    }

                    if (id != null) {
                        final ContentValues values = new ContentValues();

                        values.put("id", id.longValue());
                        values.put("guid", message.getGuid());
                        values.put("request_status", message.getRequestStatus());
                        values.put("type", message.getType());
                        values.put("intent", message.getIntent());
                        values.put("received_timestamp", message.getReceivedTimestamp().getTime());
                        values.put("sent_timestamp", message.getSentTimestamp().getTime());
                        values.put("recipient_id", message.getRecipientGuid());
                        values.put("sender_id", message.getSenderGuid());
                        values.put("text", message.getText());
                        values.put("data", message.getData().serialize());
                        values.put("conversation_id", message.getConversationId());
                        values.put("context", message.getContext());
                        values.put("additional_content", serializeAdditionalContent(message));
                        // SQLite REPLACE deletes any row that conflicts with the new values, such
                        // as the one holding this id, and then inserts them. So every column is
                        // rewritten, not merged.
                        database.replaceOrThrow("bot_message", null, values);

                        final BotMessage populated = new BotMessage(id, message);
                        if (!e.isCancelled()) {
                            e.onNext(populated);
                        }

                        database.setTransactionSuccessful();
                    } else {
                        // The return skips onComplete. The finally still ends the transaction
                        // without marking it successful, so nothing is committed.
                        e.onError(new IllegalArgumentException("Message does not currently exist"));
                        return;
                    }

                } catch (SQLException ex) {
                    // SQL failures are logged and signalled as an error.
                    Log.verbose("DatabaseBotMessageStore", "SQLException: " + ex.getMessage());
                    e.tryOnError(ex);
                    return;
                } finally {
                    database.endTransaction();
                }
                // Reached only on success, because both error paths return first.
                e.onComplete();
            }, BackpressureStrategy.BUFFER);
        }
        return Flowable.empty();
    }

    private String serializeAdditionalContent(final BotMessage message) {
        return contentParser.serializeContents(message.getAdditionalContent());
    }

    @Override
    public Flowable<BotMessage> removeByGuid(final String guid) {
        // Reads the row before deleting it so the removed message can be emitted. The delete still
        // runs when no row matched or a timestamp didn't parse, and in both cases the stream
        // completes without an item.
        if (DatabaseUtil.isDatabaseOpen(database) && guid != null) {
            return Flowable.create(e -> {
                database.beginTransaction();
                try {
                    BotMessage message = null;

                    final SqlQuery.Builder builder = new SqlQuery.Builder();
                    builder.setTable("bot_message");
                    builder.setDistinct(true);
                    builder.setColumns(BotMessageTable.columns);
                    builder.appendWhereArgs("guid = ? ", guid);
                    final SqlQuery query = builder.build();

                    final Cursor cursor = database.rawQuery(query.getSql(), query.getArgs());
                    try {
                        // Only the first matching row is rebuilt. Index 1 (guid) is not read
                        // because the argument already holds it.
                        if (cursor.moveToFirst()) {
                            final long id = cursor.getLong(0);
                            final String requestStatus = cursor.getString(2);
                            final String type = cursor.getString(3);
                            final String intent = cursor.getString(4);
                            final Date receivedTimestamp = parseDate(cursor.getString(5));
                            final Date sentTimestamp = parseDate(cursor.getString(6));
                            final String recipientGuid = cursor.getString(7);
                            final String senderGuid = cursor.getString(8);
                            final String text = cursor.getString(9);
                            final String data = cursor.getString(10);
                            final String conversationId = cursor.getString(11);
                            final String context = cursor.getString(12);
                            final String additionalContent = cursor.getString(13);

                            final BotMessageData extraData = createMessageData(type, data);
                            final List<BotAdditionalContent> contents = parseAdditionalContent(additionalContent);
                            if (sentTimestamp != null && receivedTimestamp != null) {
                                message = new BotMessage(id, guid, requestStatus, type, intent, receivedTimestamp, sentTimestamp, recipientGuid, senderGuid, text, extraData, conversationId, context, contents);
                            }
                        }
                    } finally {
                        DatabaseUtil.closeQuietly(cursor);
                    }

                    // Deletes every row with this guid, not just the one that was read.
                    database.execSQL("DELETE FROM bot_message WHERE guid = ? ", new Object[] {guid});
                    if (message != null && !e.isCancelled()) {
                        e.onNext(message);
                    }
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    Log.verbose("DatabaseBotMessageStore", "SQLException: " + ex.getMessage());
                    e.tryOnError(ex);
                    return;
                } finally {
                    database.endTransaction();
                }
                e.onComplete();
            }, BackpressureStrategy.BUFFER);
        }
        return Flowable.empty();
    }

    private List<BotAdditionalContent> parseAdditionalContent(final String value) {
        return contentParser.deserializeContents(value);
    }

    @Override
    public Flowable<BotMessage> getBotMessages(final long botId, final boolean desc) {
        // Returns all messages the bot sent or received, sorted by received_timestamp; desc true
        // gives newest first.
        return queryBotMessages(botId, desc, null);
    }

    @Override
    public Maybe<BotMessage> getLatestMessage(final long botId) {
        // Returns the newest message via descending order and LIMIT 1. The Maybe is empty when the
        // bot has no messages or the database is closed.
        return queryBotMessages(botId, true, 1).firstElement();
    }

    /**
     * Matches rows whose sender_id or recipient_id is the bot key; botId 7 gives "bot:::7". The
     * key holds no % or _ wildcards, so LIKE acts as an equality test, case-insensitive for ASCII
     * in SQLite. A null limit adds no LIMIT clause.
     */
    private Flowable<BotMessage> queryBotMessages(final long botId, final boolean desc, final Integer limit) {
        if (DatabaseUtil.isDatabaseOpen(database)) {
            return Flowable.create(e -> {
                Cursor cursor = null;
                try {
                    final String ordered = desc ? " DESC " : " ASC ";
                    final String value = BotUtil.buildBotKey(botId);
                    final SqlQuery.Builder builder = new SqlQuery.Builder();
                    builder.setColumns(BotMessageTable.columns);
                    builder.setTable("bot_message");
                    builder.appendWhereArgs("sender_id LIKE ? ", value);
                    builder.appendWhere(" OR ");
                    builder.appendWhereArgs("recipient_id LIKE ? ", value);
                    builder.setOrderBy("received_timestamp" + ordered);
                    if (limit != null) {
                        builder.setLimit(limit.intValue());
                    }
                    final SqlQuery query = builder.build();

                    cursor = database.rawQuery(query.getSql(), query.getArgs());
                    // Columns are read by position, so BotMessageTable.columns must keep this
                    // order: id, guid, request_status, type, intent, received_timestamp,
                    // sent_timestamp, recipient_id, sender_id, text, data, conversation_id,
                    // context, additional_content.
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(0);
                        final String guid = cursor.getString(1);
                        final String requestStatus = cursor.getString(2);
                        final String type = cursor.getString(3);
                        final String intent = cursor.getString(4);
                        // Timestamps are read as text. SQLite renders the integer millis written
                        // by insert as digits, which parseDate turns back into a Date.
                        final Date receivedTimestamp = parseDate(cursor.getString(5));
                        final Date sentTimestamp = parseDate(cursor.getString(6));
                        final String recipientGuid = cursor.getString(7);
                        final String senderGuid = cursor.getString(8);
                        final String text = cursor.getString(9);
                        final String data = cursor.getString(10);
                        final String conversationId = cursor.getString(11);
                        final String context = cursor.getString(12);
                        final String additionalContent = cursor.getString(13);

                        final BotMessageData extraData = createMessageData(type, data);
                        final List<BotAdditionalContent> contents = parseAdditionalContent(additionalContent);
                        // A row with a null timestamp from parseDate is skipped instead of failing
                        // the stream.
                        if (!e.isCancelled() && sentTimestamp != null && receivedTimestamp != null) {
                            e.onNext(new BotMessage(id, guid, requestStatus, type, intent, receivedTimestamp, sentTimestamp, recipientGuid, senderGuid, text, extraData, conversationId, context, contents));
                        }
                    }
                } catch (SQLException ex) {
                    Log.verbose("DatabaseBotMessageStore", ex.getClass().getCanonicalName() + ": " + ex.getMessage());
                    e.tryOnError(ex);
                } catch (IllegalStateException ex) {
                    Log.verbose("DatabaseBotMessageStore", ex.getClass().getCanonicalName() + ": " + ex.getMessage());
                } finally {
                    DatabaseUtil.closeQuietly(cursor);
                    // Completes unless an SQL error has already been signalled.
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
        }
        return Flowable.empty();
    }

    // Stored timestamps are either epoch milliseconds or a date string
    private Date parseDate(final String value) {
        // Numeric text wins: "1500000000000" becomes that many epoch millis. Anything else goes to
        // DateUtil.parseUtcDateTime, and callers drop the row if the result is null.
        final Long epochMillis = MathUtil.parseLongOrDefault(value, (Long) null);
        return (epochMillis != null) ? new Date(epochMillis.longValue()) : DateUtil.parseUtcDateTime(value);
    }

    /**
     * type must not be null, since a switch on a null String throws NullPointerException. "action"
     * and "compound" get their own holders and any other type gets EmptyBotMessageData. The stored
     * data text is then deserialized into the chosen holder.
     */
    private BotMessageData createMessageData(final String type, final String data) {
        final BotMessageData extraData;
        switch (type) {
            case "action":
                extraData = new ActionBotMessageData();
                break;
            case "compound":
                extraData = new GenericCompoundBotMessageData();
                break;
            default:
                extraData = new EmptyBotMessageData();
                break;
        }

        extraData.deserialize(data);
        return extraData;
    }

}
