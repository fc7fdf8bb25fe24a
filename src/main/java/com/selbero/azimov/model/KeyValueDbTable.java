/*
 * Loads one database key/value table into an in-memory map and answers lookups from it, with a
 * second column used whenever the main value is empty. The constructor fills the map at once, and
 * getValue refills it whenever it is empty. getValue tries staging and platform-suffixed variants
 * of a key before the plain key. getBlobValue skips the map and queries the table directly for
 * binary values.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * <pre>
 * Key/value table with a fallback value column. Rows are cached in memory by their
 * trimmed, lowercased key, so each key has to be unique otherwise the cache will get messed up.
 * </pre>
 * 
 */
public class KeyValueDbTable {

    
    private String tableName;
    private String keyColumn;
    private String valueColumn;
    private SQLiteDatabase db;
    private String fallbackColumn;

    /**
     * Static, so every instance shares this one map: building or rebuilding any table clears
     * entries loaded by another.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    
    public KeyValueDbTable(SQLiteDatabase db, String tableName, String keyColumn, String valueColumn, String fallback) {
        this.db = db;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
	this.valueColumn = valueColumn;
	this.fallbackColumn = fallback;
        rebuildMemoryCache();
    }

    public boolean isDatabaseOpen() {
        return null != this.db && this.db.isOpen();
    }

    public void rebuildMemoryCache() {
        // Table existence is checked against Database.getDatabase(), not this.db. If either check
        // fails, the map is left as it was.
        if (this.isDatabaseOpen() && SqliteDB.tableExistsCached(Database.getDatabase(), this.tableName)) {
            // clear the cache and fill it up again
            cache.clear();

            Cursor c = null;
	    String recordvalue = "";
            try {
                c = this.db.query(
                        this.tableName,
                        new String[]{ this.keyColumn, this.valueColumn, this.fallbackColumn },
			null, null, null, null, null);
                while (c.moveToNext()) {
                    try {
                        String vkey = c.getString(0);
                        // Rows with an empty key are skipped. Others are stored under the trimmed,
                        // lowercased key, so " Api_Url" and "api_url" collide and the later row
                        // wins.
                        if (Util.isNotEmpty(vkey)) {
                            vkey = vkey.trim().toLowerCase(Locale.US);
    
			    // check if is blob column type
                            if (c.getType(1) != Cursor.FIELD_TYPE_BLOB) {
                                recordvalue = c.getString(1);
    
				// stored value null or empty so get fallback value
				if (recordvalue == null ||
					recordvalue.length() == 0) {
					recordvalue = c.getString(2);
				}
				cache.put(vkey, recordvalue);
			    } else {
				// blob column type: store whether a value is present
				recordvalue = String.valueOf(!c.isNull(1)); 
				cache.put(vkey, recordvalue);
			    }
			}
                    } catch (Exception e) {
                        Log.warn("KeyValueDbTable", "rebuildMemoryCache()", e);
                    }
                }
            } finally {
                DatabaseUtil.closeQuietly(c);
            }
        }
    }

    public byte[] getBlobValue(final String key) throws KeyNotFoundException {
        byte[] blobValue = null;
        if (this.isDatabaseOpen()) {
            Cursor c = null;
            try {
                // LIKE with escaped wildcards gives a literal match, e.g. "a_b%" is sent as
                // "a\_b\%". SQLite's LIKE ignores ASCII case, and the query stops at the first
                // match.
                c = this.db.query(
                        this.tableName,
                        new String[]{ this.valueColumn, this.fallbackColumn },
                        this.keyColumn + " LIKE ? ESCAPE '\\'",
                        new String[]{ key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") },
                        null,
                        null,
                        null,
                        "1");
                if (null != c && c.getCount() > 0 && c.moveToFirst()) {
                    blobValue = c.getBlob(0);

		    // If null or zero length return fallback value
		    if (blobValue == null || blobValue.length == 0) {
			// The fallback is used when the value is null or zero-length, which mirrors the string
			// rule in rebuildMemoryCache.
			blobValue = c.getBlob(1);
		    }
                } else {
                    throw new KeyNotFoundException("No blob value for: " + key);
                }
            } catch (SQLiteException e) {
                throw new KeyNotFoundException(e);
            } finally {
                DatabaseUtil.closeQuietly(c);
            }
        } else {
            // With the database closed, an empty array is returned instead of throwing.
            blobValue = new byte[0];
        }
        return blobValue;
    }


    public String getValue(String key) throws KeyNotFoundException {
        if (key == null) {
            throw new KeyNotFoundException();
        }
        
        if (cache == null || cache.isEmpty()) {
            rebuildMemoryCache();
        }
        
        // Normalised the same way as the cached keys. For example, " Api_Url " becomes "api_url".
        key = key.trim().toLowerCase(Locale.US);

        // Unless is_live_api is true, "api_url.staging.android" is tried first, then
        // "api_url.staging". Then "api_url.android" and finally "api_url" are tried, and the first
        // hit wins.
        if (!Reflect.getBoolean("is_live_api", false)) {
            String stagingPlatform = key + ".staging" + ".android";
            if (cache.containsKey(stagingPlatform)) {
                return cache.get(stagingPlatform);
            } else {
                String staging = key + ".staging";
                if (cache.containsKey(staging)) {
                    return cache.get(staging);
                }
            }
        }

        String platform = key + ".android";
        if (cache.containsKey(platform)) {
            return cache.get(platform);
        }

        if (cache.containsKey(key)) {
            return cache.get(key);
        } else {
            throw new KeyNotFoundException("No cached value for: " + key);
        }
    }
    
    /**
     * The constructors are package-private, so only code in this package can create this
     * exception.
     */
    public static class KeyNotFoundException extends Exception {
        KeyNotFoundException() {
            super();
        }
        KeyNotFoundException(String str) {
            super(str);
        }
        KeyNotFoundException(Throwable t) {
            super(t);
        }

    }
    
}
