/*
 * Owns the app's SQLCipher-backed SQLite database file "persistentstorage.db". It creates and
 * migrates five tables: UserLocations, ImageRatings, pid, pid_category and cache_record. open must
 * be called before any other method, because every database getter dereferences the helper that
 * open creates. Custom pins are read and written directly in UserLocations; the pid, category and
 * cache tables are only defined here.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Class that governs a persistent storage for the application, allowing the
 * application to store user-generated content such as custom locations.
 */

public class PersistentStorage {
	/**
	 * Null until open runs. Any getter called before then throws NullPointerException.
	 */
	private DatabaseHelper dbHelper;

	public void open(Context context) {
		// Closing first means a second open does not leave the previous helper's connection open.
		this.close();
		// SQLCipher requires its native libraries to be loaded before any database is opened.
		SQLiteDatabase.loadLibs(context);

		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Both getters pass the same passphrase to SQLCipher, which must match the one used when the
	 * file was created.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return this.dbHelper.getReadableDatabase("");
	}

	public SQLiteDatabase getWritableDatabase() {
		return this.dbHelper.getWritableDatabase("");
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(final Context context) {
			// Version 17 is the schema onCreate builds. Bumping it triggers onUpgrade for
			// installed copies.
			super(context, "persistentstorage.db", null, 17);

		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
		   // A fresh install gets the full current schema directly, including magic_link_enabled,
		   // so onUpgrade never runs on it.
		   db.execSQL("CREATE TABLE UserLocations (_id INTEGER PRIMARY KEY,label TEXT,latitude INTEGER,longitude INTEGER,icon TEXT);");
         db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
         db.execSQL("CREATE TABLE pid (" +
               " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
               " pid TEXT," +
               " title TEXT," +
               " time_start TEXT," +
               " time_stop TEXT," +
               " start_date_tz TEXT," +
               " end_date_tz TEXT," +
               " tz TEXT," +
               " city TEXT," +
               " country TEXT," +
               " gps_lat TEXT," +
               " gps_lng TEXT," +
               " picture_url TEXT," +
               " picture_thumb TEXT," +
               " background_image_url TEXT," +
               " description TEXT," +
               " website TEXT," +
               " venue TEXT," +
               " active INTEGER DEFAULT(1)," +
               " search TEXT," +
               " featured INTEGER DEFAULT(0)," +
               " category TEXT DEFAULT(-1)," +
               " original_id TEXT," +
               " registration_link TEXT," +
               " original_code TEXT," +
               " access_timestamp TIMESTAMP," +
               " store_link TEXT," +
               " password_reset_page_url TEXT," +
               " auth_url TEXT," +
               " auth_token TEXT," +
               " login_required INTEGER DEFAULT(0)," +
               " extra TEXT," +
               " magic_link_enabled INTEGER DEFAULT(0)" +
               " );");

         db.execSQL("CREATE TABLE pid_category (" +
               " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
               " cat_id INTEGER DEFAULT(0)," +
               " title TEXT," +
               " count INTEGER DEFAULT(0)," +
               " thumb_image TEXT);");

         db.execSQL("CREATE TABLE cache_record (" +
               " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
               " hash TEXT," +
               " interval INTEGER," +
               " last_update_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
               " pid TEXT" +
               " );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 2) {
				db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
			}

			// Any version up to 15 drops and rebuilds pid, pid_category and cache_record,
			// discarding their cached rows. UserLocations and ImageRatings are left untouched.
			if(oldVersion <= 15){
				                  db.execSQL("DROP TABLE IF EXISTS pid");
                  db.execSQL("DROP TABLE IF EXISTS pid_category");
                  db.execSQL("DROP TABLE IF EXISTS cache_record");

                  db.execSQL("CREATE TABLE pid (" +
                  " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  " pid TEXT," +
                  " title TEXT," +
                  " time_start TEXT," +
                  " time_stop TEXT," +
                  " start_date_tz TEXT," +
                  " end_date_tz TEXT," +
                  " tz TEXT," +
                  " city TEXT," +
                  " country TEXT," +
                  " gps_lat TEXT," +
                  " gps_lng TEXT," +
                  " picture_url TEXT," +
                  " picture_thumb TEXT," +
                  " background_image_url TEXT," +
                  " description TEXT," +
                  " website TEXT," +
                  " venue TEXT," +
                  " active INTEGER DEFAULT(1)," +
                  " search TEXT," +
                  " featured INTEGER DEFAULT(0)," +
                  " category TEXT DEFAULT(-1)," +
                  " original_id TEXT," +
                  " registration_link TEXT," +
                  " original_code TEXT," +
                  " access_timestamp TIMESTAMP," +
                  " store_link TEXT," +
                  " password_reset_page_url TEXT," +
                  " auth_url TEXT," +
                  " auth_token TEXT," +
                  " login_required INTEGER DEFAULT(0)," +
                  " extra TEXT," +
                  " magic_link_enabled INTEGER DEFAULT(0)" +
                  " );");

               // This definition must stay identical to the one in onCreate, so upgraded and fresh
               // installs end up with the same columns.
               db.execSQL("CREATE TABLE pid_category (" +
                  " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  " cat_id INTEGER DEFAULT(0)," +
                  " title TEXT," +
                  " count INTEGER DEFAULT(0)," +
                  " thumb_image TEXT);");

               db.execSQL("CREATE TABLE cache_record (" +
                  " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                  " hash TEXT," +
                  " interval INTEGER," +
                  " last_update_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                  " pid TEXT" +
                  " );");
			}

         // Only a version-16 database gets the in-place ALTER. Older ones already received
         // magic_link_enabled through the rebuild above, so adding it again there would fail.
         if (oldVersion == 16){
            // add new column for magic link enabled
            String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT(0)",
               "pid",
               "magic_link_enabled");
            db.execSQL(sql);
         }
		}
	}

	/**
	 * Returns the writable database instance.
	 */
	public SQLiteDatabase getDatabase() {
		// Same handle as getWritableDatabase; kept as a separate entry point for callers.
		return this.getWritableDatabase();
	}

	/**
	 * Returns a cursor of all the persistent pins to be placed onto my custom
	 * markers
	 */
	public Cursor getCustomPins() {
		Log.verbose("PersistentStorage","quering for custom pins");
		// Returns every pin with no filter or order. The caller owns the cursor and must close it.
		return this.getReadableDatabase().query("UserLocations",
				new String[] { "_id", "label", "latitude", "longitude",
						"icon" }, null, null, null, null, null);
	}

	/**
	 * Removes a custom pin from the persistent storage.
	 */
	public void removeCustomPin(long pin) {
		Log.verbose("PersistentStorage","removing a custom pin");
	   final SQLiteDatabase db = this.getWritableDatabase();
		// pin is a long, so the concatenated where clause can only contain a number.
		db.delete("UserLocations", "_id=" + pin, null);
		db.close();
	}

	public void close() {
		if (this.dbHelper != null) {
			this.dbHelper.close();
		}
	}

	/**
	 * Adds a custom user pin to the db and returns the new row id
	 */
	public long addCustomPin(String label, String latitude, String longitude,
			String icon) {
		Log.verbose("PersistentStorage","inserting custom pin into db");
      final SQLiteDatabase db = this.getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		initialValues.put("label", label);
		// Latitude and longitude arrive as strings. The columns' INTEGER affinity lets SQLite
		// convert numeric text on storage.
		initialValues.put("latitude", latitude);
		initialValues.put("longitude", longitude);
		initialValues.put("icon", icon);

		// store and get in my db.
		long fId = db.insert("UserLocations", null, initialValues);
		db.close();
		return fId;
	}

	/**
	 * Gets a custom label for the user pin
	 */
	public String getCustomPinLabel(long customId) {
	   // Returns null when no row has that id or the cursor is null. The cursor is closed before
	   // returning.
	   final Cursor c = this.getReadableDatabase().query("UserLocations",
				new String[] { "label" }, "_id=" + customId, null, null, null,
				null);
		String temp = null;
		if (c != null) {
			if (c.moveToFirst()) {
				temp = c.getString(0);
			}
			c.close();
		}
		return temp;
	}

	/**
	 * Modifies a custom pins label
	 */
	public void updateCustomPinLabel(long customId, String newLabel) {
	   final SQLiteDatabase db = this.getWritableDatabase();

		ContentValues args = new ContentValues();
		args.put("label", newLabel);

		// The id is bound as a string argument. An id with no matching row updates nothing, and no
		// error is raised.
		db.update("UserLocations", args, "_id=?",
				new String[] { String.valueOf(customId) });
		db.close();
	}

	/**
	 * Modifies a custom pins icon
	 */
	public void updateCustomPinIcon(long customId, String newIcon) {
	   final SQLiteDatabase db = this.getWritableDatabase();

		ContentValues args = new ContentValues();
		args.put("icon", newIcon);

		db.update("UserLocations", args, "_id=?",
				new String[] { String.valueOf(customId) });
		db.close();
	}

}
