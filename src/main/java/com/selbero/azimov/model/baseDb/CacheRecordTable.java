package com.selbero.azimov.model.baseDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.util.Log;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.util.MathUtil;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Process-wide singleton holding one open database handle; every public method is synchronized on
 * it.
 */
public class CacheRecordTable
{
    private static CacheRecordTable instance;
    private SQLiteDatabase database;

    /**
     * we do not want clients to create DatabaseTables directly--use {@link #getInstance} method instead
     */
    private CacheRecordTable(final Context context)
    {
        final PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);
        this.database = persistentStorage.getDatabase();
    }

    /**
     * @param context
     *
     * @return instance of {@link CacheRecordTable}
     */
    public synchronized static CacheRecordTable getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new CacheRecordTable(context);
        }
        return instance;
    }

    /**
     * hash the key
     *
     * @param key
     *
     * @return the hashed key
     */
    private String hashKey(final String key)
    {
        // Rows are keyed by this digest, never by the raw key, so every lookup, insert and delete
        // must go through here to match.
        return MathUtil.sha256Hex(key);
    }

    /**
     * @param key
     *
     * @return true if this cache had expired i.e. now - last_update_timestamp >
     *         |interval|<br> false otherwise<br> <b>If this key had never created or touched with the {@link #putInterval}
     *         method before, we will return true</b>
     */
    public synchronized boolean isExpired(final String key)
    {
        // A key with no row at all counts as expired, so callers refetch before any interval is
        // set.
        if (!exists(key)) { return true; }

        // Both sides are in seconds. For example, a row updated 100 s ago with interval 60 gives
        // diff 100 > 60, so it is expired.
        final String query = "SELECT count(_id)" //
                + ", strftime('%s','now') - strftime('%s',last_update_timestamp) " //
                + "AS diff " //
                + "FROM cache_record" //
                + " WHERE diff > interval" //
                + " AND hash = '" + hashKey(key) + "'";

        int count = 0;
        try (Cursor c = this.database.rawQuery(query, null))
        {
            if (c.getCount() > 0 && c.moveToFirst()) { count = c.getInt(0); }
        }
        catch (final SQLException e)
        {
            Log.logTaggedMessage(CacheRecordTable.class.getSimpleName(), e.getMessage());
        }
        // On an SQLException count stays 0, so a failed query reports not expired.
        return count > 0;
    }

    /**
     * @summary delete the cache record <br>
     */
    public synchronized void deleteRecord(final String key)
    {
        final String hashKey = hashKey(key);
        database.delete("cache_record", "hash = ? ", new String[]{hashKey});
    }

    /**
     * set the cache expiration interval in <b>seconds</b>
     *
     * @param key
     * @param miniSecond
     */
    public synchronized void setInterval(final String key, final int miniSecond)
    {
        // The int is widened to long, so every value fits and the stored interval is the same.
        putInterval(key, (long) miniSecond);
    }

    /**
     * Insert or update cache expiration interval in <b>seconds</b><br>
     * this record will be created if it does not exist.
     *
     * @param key
     * @param miniSecond
     */
    public synchronized void putInterval(final String key, final long miniSecond)
    {
        final String hashKey = hashKey(key);

        try
        {
            // The exists check and the write share one transaction, so the same key cannot end up
            // with two rows from this path.
            this.database.beginTransaction();
            if (exists(key))
            {
                // Updating also resets last_update_timestamp to now, so setting an interval
                // restarts the expiry clock.
                final String sql = "UPDATE cache_record" //
                        + " SET last_update_timestamp = CURRENT_TIMESTAMP," //
                        + "interval = " + miniSecond //
                        + " WHERE hash = '" + hashKey + "'";
                this.database.execSQL(sql);
            }
            else
            {
                final ContentValues values = new ContentValues();
                values.put("hash", hashKey);
                values.put("interval", miniSecond);

                this.database.insert("cache_record", null, values);
            }
            // If an SQLException skips this line, endTransaction rolls the write back and the
            // error is only logged.
            this.database.setTransactionSuccessful();
        }
        catch (final SQLException e)
        {
            Log.logTaggedMessage(CacheRecordTable.class.getSimpleName(), e.getMessage());
        }
        finally
        {
            this.database.endTransaction();
        }
    }

    /**
     * @param key
     *
     * @return true if the cache record is present; false otherwise <br>
     */
    public synchronized boolean exists(final String key)
    {
        final String hashKey = hashKey(key);
        boolean found = false;
        try (Cursor c = this.database.query("cache_record", new String[]{"hash"},
                "hash = ? ", new String[]{hashKey}, null, null, null))
        {
            // True when at least one row has this hash.
            found = c.moveToFirst();
        }
        catch (final SQLException e)
        {
            Log.logTaggedMessage(CacheRecordTable.class.getSimpleName(), e.getMessage());
        }
        return found;
    }
}
