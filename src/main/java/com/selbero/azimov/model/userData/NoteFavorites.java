/*
 * Keeps private notes and ratings per object in the NoteFavorites table, keyed by type, serial and
 * the current Model.getDbName() value stored as pid. Edits from the user go through saveNote,
 * which inserts or updates a row, marks it unsynchronised and posts OnNoteChanged on the bus.
 * Synchronisation reads rows with synchronised=0 through getUnsynchronised, sets them back to 1 by
 * _id with markSynchronised, and writes incoming notes with saveSynchronisedNote. The loader
 * methods turn getSerialListByType output into comma-separated serials for other classes' loaders,
 * while getAllNotes feeds exportNotes and shareNotes, which build an email body.
 */
package com.selbero.azimov.model.userData;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Store details in table
 */
public class NoteFavorites extends UserDataBase {

	/**
	 * All notes data
	 */
	public static class Note {

		/**
		 * The loaders below use the type values "event", "event_type", "attendee" and "venue";
		 * serial stays -1 until filled from a row.
		 */
		public String type = "";
		public long serial = -1;
		public String note = "";
		public float rating = 0f;
		/**
		 * Only getNote fills this; notes built by exportNotes leave it null.
		 */
		public Date timestamp;

		@Override
		public String toString() {
			// Shows at most the first 15 characters; a 40-character note shows 15, a 5-character
			// note shows all 5 because of Math.min.
			int l = note.length();
			return type + " " + serial + " " + DateUtil.formatUtcDateTime(timestamp) + " " + note.substring(0, Math.min(l, 15));
		}
	}

	/**
	 * Event triggered on note change
	 */
	public static class OnNoteChanged {

	}

	/**
	 * Count private notes
	 *
	 * @return the number of private notes
	 */
	public static int countNotes() {
		// A row is counted only if it is active and has non-empty text or a positive rating, and
		// then only if its type and serial resolve to a data object whose hasSerial() is true, so
		// the result can be below the query's row count.
		SQLiteDatabase database = getDatabase();
		Cursor c = database
				.rawQuery(
						"SELECT type,serial FROM NoteFavorites WHERE pid = ? AND active = 1 AND ( LENGTH(note)>0 OR ( rating>0 AND LENGTH(rating)>0 ) )",
						new String[] { Model.getDbName() });
		int i = 0;
		while (c.moveToNext()) {
			if (DataObjectUtil.createDataObject(c.getString(0), c.getLong(1)).hasSerial()) {
				i++;
			}
		}
		c.close();
		return i;
	}

	/**
	 * Get a cursor over all unsynchronised notes
	 */
	public static Cursor getUnsynchronised() {
		// The _id column is returned so the caller can pass the ids to markSynchronised; the
		// caller must close the cursor.
		return getDatabase().query(
				"NoteFavorites", new String[] { "_id", "type", "serial", "note", "timestamp", "active" },
				"pid = ? AND synchronised=0", new String[] { Model.getDbName() },
				null, null, null);
	}

	/**
	 * Save an edited note
	 *
	 * @param type
	 * @param serial
	 * @param note
	 * @param rating
	 */
	public static void saveNote(String type, long serial, String note, float rating) {

		SQLiteDatabase database = getDatabase();

		// Logs and returns without writing or posting any event.
		if (database == null) {
			Log.verbose("NoteFavorites", "Error Opening Database");
			return;
		}

		boolean edited = false;

		// A null note is treated as empty, and trimming makes whitespace-only text count as empty
		// too.
		if (note == null) {
			note = "";
		}
		note = note.trim();

		// The existing row, if any, decides between insert and update.
		Note oldNote = getNote(type, serial);
		if (oldNote == null) {
			// A new row is written only when there is text or a positive rating; an empty note
			// with rating 0 on an object with no row writes nothing and posts no event. The insert
			// leaves synchronised and timestamp to the column defaults.
			if (!TextUtils.isEmpty(note) || rating > 0) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("serial", serial);
				values.put("pid", Model.getDbName());
				values.put("note", note);
				values.put("rating", rating);
				values.put("active", 1);
				try {
					database.insert("NoteFavorites", null, values);
					edited = true;
				} catch (SQLException e) {
					Log.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
				}
			}
		} else {
			// An existing row is always overwritten, even with empty text and rating 0; it stays
			// active and synchronised is reset to 0 so getUnsynchronised picks it up.
			ContentValues values = new ContentValues();
			values.put("note", note);
			values.put("rating", rating);
			values.put("synchronised", 0);
			values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
			values.put("active", 1);
			try {
				// IS compares like = but also matches when both sides are NULL.
				int i = database.update(
						"NoteFavorites",
						values,
						"pid = ? AND type IS ? AND serial = ?",
						new String[] { Model.getDbName(), type, String.valueOf(serial) });

				Log.verbose("NoteFavorites", "Update status " + i);
				edited = true;
			} catch (IllegalStateException e) {
				Log.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
			} catch (SQLException e) {
				Log.verbose("NoteFavorites", "saveEditedNote: " + e.getMessage());
			}
		}
		// The event is posted only after an insert or update ran without a caught exception.
		if (edited) {
			BusProvider.getBus().post(new OnNoteChanged());
		}
	}

	/**
	 * Create note events loader
	 *
	 * @param eventTypeExclude passed to the query
	 * @return loader
	 */
	public static SqlCursorLoader createEventLoader(Context context, String[] eventTypeExclude) {

		// Get the note events only
		String serials = getSerialListByType("event");
		// The serial list is empty when no event has a note.
		return Event.createLoaderForSerialString(context, serials, eventTypeExclude);
	}

	/**
	 * Create note event types loader
	 *
	 * @param eventTypeExclude passed to the query
	 * @return loader
	 */
	public static SqlCursorLoader createEventTypeLoader(Context context, String[] eventTypeExclude) {
		String serials = getSerialListByType("event_type");
		return IndexFavorites.createEventTypeLoader(context, serials, eventTypeExclude);
	}

	/**
	 * Create the Venues loader
	 */
	public static SqlCursorLoader createVenueLoader(Context context, String[] eventTypeExclude) {
		String serials = getSerialListByType("venue");
		return VenueFavorites.getFavoritesLoader(context, serials, eventTypeExclude);
	}

	/**
	 * Get a single note
	 *
	 * @param type
	 * @param serial
	 * @return note or null
	 */
	public static Note getNote(String type, long serial) {
		SQLiteDatabase database = getDatabase();
		// Only the first matching row is read; its stored timestamp string is parsed back into a
		// Date.
		Cursor c = database.query(
				"NoteFavorites",
				new String[] { "note", "rating", "timestamp" },
				"pid = ? AND type IS ? AND serial = ?",
				new String[] { Model.getDbName(), type, String.valueOf(serial) },
				null, null, null);
		Note n = null;
		if (c != null) {
			if (c.moveToFirst()) {
				n = new Note();
				n.type = type;
				n.serial = serial;
				n.note = c.getString(c.getColumnIndexOrThrow("note"));
				n.rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
				n.timestamp = DateUtil.parseUtcDateTime(c.getString(c.getColumnIndexOrThrow("timestamp")));
			}
			c.close();
		}
		return n;
	}

	/**
	 * Get a list of comma delimited serials types where there is a private note
	 *
	 * @param type
	 * @return comma separated string
	 */
	public static String getSerialListByType(String type) {
		// Only active rows with text or a positive rating are listed, joined without spaces:
		// serials 12 and 40 give "12,40", no rows give an empty string.
		SQLiteDatabase database = getDatabase();
		Cursor c = database
				.query("NoteFavorites",
						new String[] { "serial" },
						"pid = ? AND active = 1 AND type IS ? AND ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) )",
						new String[] { Model.getDbName(), type }, null, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Save a note
	 *
	 * @param type
	 * @param serial
	 * @param note
	 * @param activeState
	 * @param timestamp
	 */
	public static void saveSynchronisedNote(String type, long serial, String note,
			int activeState, String timestamp) {
		// Rows written here get synchronised=1 so getUnsynchronised does not return them; rating
		// is not touched.
		SQLiteDatabase db = getDatabase();

		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		values.put("active", activeState);
		values.put("note", note);
		// A null timestamp means now; otherwise the ISO 8601 value is parsed and reformatted in
		// the UTC format that saveNote also writes.
		values.put("timestamp", timestamp == null ? DateUtil.formatUtcDateTime(new Date())
				: DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));

		Note n = getNote(type, serial);
		if (n == null) {
			values.put("type", type);
			values.put("serial", serial);
			values.put("pid", Model.getDbName());
			db.insert("NoteFavorites", null, values);
		} else {
			// The update matches type with = rather than IS.
			db.update("NoteFavorites", values, "type = ? AND serial = ? AND pid = ?",
					new String[] { type, Long.toString(serial), Model.getDbName() });
		}
	}

	/**
	 * Create the attendees cursor
	 */
	public static SqlCursorLoader createAttendeeLoader(Context context, String[] eventTypeExclude) {
		String serials = getSerialListByType("attendee");
		return Attendee.getLoaderForSerialsAndTypes(context, serials, eventTypeExclude);
	}

	/**
	 * Get a cursor over all notes
	 *
	 * @param c
	 * @param withNotesOnly
	 * @param unSynchronisedOnly
	 * @return cursor over the notes
	 */
	public static Cursor getAllNotes(Context c, boolean withNotesOnly, boolean unSynchronisedOnly) {
		// Builds one UNION query with one sub-select per note row, grouped by type, each adding a
		// category column and a catOrder column used for sorting.
		SQLiteDatabase db = getDatabase();
		// This clause is appended to every sub-select and to each lookup query below.
		String where = " AND active =1 AND pid = '" + Model.getDbName()
				+ "' ";
		// The note-or-rating filter is added only when withNotesOnly is false.
		if (!withNotesOnly) {
			where += " AND "
					+ " ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) ) ";
		}
		if (unSynchronisedOnly) {
			where += " AND synchronised = 0";
		}
		String sql;
		long serial;
		// Each event note is checked against the event table, and a sub-select is added per
		// matching event row, so notes whose event is absent there are left out.
		Cursor events = db.query(
				"NoteFavorites",
				new String[] { "serial" },
				"type IS ? " + where,
				new String[] { "event" }, null, null, null);
		sql = "";
		while (events.moveToNext()) {
			serial = events.getLong(events.getColumnIndexOrThrow("serial"));
			Cursor ce = Database.getDatabase().query(
					"event", new String[] {}, "serial = ? ",
					new String[] { String.valueOf(serial) }, null, null, null);
			while (ce.moveToNext()) {
				if (TextUtils.isEmpty(sql)) {
					sql += "SELECT";
				} else {
					sql += " UNION SELECT";
				}
				sql += " *,  '' AS event_type_category, ''" + " AS catOrder" + " FROM NoteFavorites WHERE type  IS 'event' AND serial = "
						+ serial + where;
			}
			ce.close();
		}
		events.close();

		events = db.query(
				"NoteFavorites",
				new String[] { "serial" },
				"type IS ?" + where,
				new String[] { "event_type" }, null, null, null);
		while (events.moveToNext()) {
			serial = events.getLong(events.getColumnIndexOrThrow("serial"));
			// Reads the first category linked to the event type; with no link the LEFT JOINs still
			// give a row with null name and sort, which become empty strings below.
			String catsql = "SELECT  c.name AS event_type_category, c.sort_order AS sort"
					+ " FROM event_type AS t"
					+ " LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type"
					+ " LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category"
					+ " WHERE t.serial = " + serial;

			Cursor ce = Database.getDatabase().rawQuery(catsql);
			// Without any event_type row for this serial no sub-select is added.
			if (ce.moveToFirst()) {
				String category = ce.getString(ce
						.getColumnIndexOrThrow("event_type_category"));
				String catSort = ce.getString(ce
						.getColumnIndexOrThrow("sort"));
				ce.close();
				if (TextUtils.isEmpty(category)) {
					category = "";
				}
				if (TextUtils.isEmpty(catSort)) {
					catSort = "";
				}
				if (TextUtils.isEmpty(sql)) {
					sql += "SELECT";
				} else {
					sql += " UNION SELECT";
				}
				// The category name is quoted with sqlEscapeString before being placed in the SQL
				// text.
				sql += " *, " + DatabaseUtils.sqlEscapeString(category)
						+ " AS event_type_category, '" + catSort
						+ "' AS catOrder FROM NoteFavorites WHERE type  IS 'event_type' AND serial = "
						+ serial + where;
			}

		}
		events.close();

		events = db.query(
				"NoteFavorites",
				new String[] { "serial" },
				"type IS ?" + where,
				new String[] { "attendee" }, null, null, null);
		// Attendee notes are added without checking any other table.
		while (events.moveToNext()) {
			serial = events.getLong(events.getColumnIndexOrThrow("serial"));
			if (TextUtils.isEmpty(sql)) {
				sql += "SELECT";
			} else {
				sql += " UNION SELECT";
			}
			sql += " *,  '' AS event_type_category, ''" + " AS catOrder" + " FROM NoteFavorites WHERE type  IS 'attendee' AND serial = "
					+ serial + where;
		}
		events.close();

		events = db.query(
				"NoteFavorites",
				new String[] { "serial" },
				"type IS ?" + where,
				new String[] { "venue" }, null, null, null);
		while (events.moveToNext()) {
			serial = events.getLong(events.getColumnIndexOrThrow("serial"));
			// Venue notes are checked against the venue table in the same way as events.
			Cursor ce = Database.getDatabase().query(
					"venue",
					new String[] { "original_serial" }, "serial = ? ",
					new String[] { String.valueOf(serial) }, null, null, null);
			while (ce.moveToNext()) {
				if (TextUtils.isEmpty(sql)) {
					sql += "SELECT";
				} else {
					sql += " UNION SELECT";
				}
				sql += " *, '' AS venue_category, ''" + " AS catOrder" + " FROM NoteFavorites WHERE type  IS 'venue' AND serial = "
						+ serial + where;
			}
			ce.close();
		}
		events.close();

		if (TextUtils.isEmpty(sql)) {
			// With no sub-selects this still returns a cursor with the table's columns but no
			// rows.
			sql = "SELECT * FROM NoteFavorites WHERE 1 = 0"; //no results
		} else {
			// The ORDER BY applies to the whole UNION result: type first, then category order,
			// rating, and newest timestamp first.
			sql += " ORDER BY type, catOrder, rating, timestamp DESC";
		}

		return db.rawQuery(sql, null);
	}

	/**
	 * Export all notes
	 *
	 * @param context
	 */
	public static void exportNotes(Activity context) {
		Cursor notes = NoteFavorites.getAllNotes(context, false, false);
		// The array is sized from the cursor count, so each row fills one slot.
		Note[] noteAr = new Note[notes.getCount()];
		int i = 0;
		while (notes.moveToNext()) {
			Note n = new Note();
			n.type = notes.getString(notes.getColumnIndexOrThrow("type"));
			n.serial = notes.getInt(notes.getColumnIndexOrThrow("serial"));
			n.rating = notes.getFloat(notes.getColumnIndexOrThrow("rating"));
			n.note = notes.getString(notes.getColumnIndexOrThrow("note"));
			noteAr[i++] = n;
		}
		notes.close();

		shareNotes(context, noteAr);
	}

	/**
	 * Share notes
	 *
	 * @param context
	 * @param noteAr
	 */
	public static void shareNotes(Activity context, Note... noteAr) {
		// Without an activity nothing is built or sent.
		if (context == null) {
			return;
		}

		// export the data
		String subject = context.getString(R.string.export_note_subject)
				+ " " + context.getString(R.string.app_name);

		StringBuilder body = new StringBuilder();
		for (Note note : noteAr) {
			// Each note is turned back into its data object for a display name; for one event with
			// rating 4 and text, the body holds the name, the time display, the rating line, the
			// note line and a blank separator line.
			DataObject dataObject = DataObjectUtil.createDataObject(note.type, note.serial);
			body.append(dataObject.name());
			body.append("\n");
			if (dataObject instanceof Event) {
				body.append(((Event) dataObject).getTimeDisplay());
				body.append("\n");
			}
			if (note.rating > 0) {
				body.append(context.getString(R.string.export_note_body_my_rating));
				body.append(" ");
				body.append(note.rating);
				body.append("\n");
			}
			if (!TextUtils.isEmpty(note.note)) {
				body.append(context.getString(R.string.export_note_body_my_notes));
				body.append(" ");
				body.append(note.note);
				body.append("\n");
			}
			body.append("\n");
		}

		// The subject joins the export subject string and the app name with a space.
		Util.sendEmail(context, null, subject,
				body.toString(), null, null);
	}

	public static void markSynchronised(List<Integer> idList) {
		final ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// The ids are joined into the IN list, so ids 3 and 7 give "_id IN (3,7)", and only rows
		// of the current pid are changed.
		String sId = TextUtils.join(",", idList);
		getDatabase().update("NoteFavorites", values, "_id IN ("
				+ sId + ") AND pid = ?",
				new String[] { Model.getDbName() });
	}
}
