/*
 * Keeps one favorite row per venue serial and event database name (pid) in the VenueFavorites
 * table, holding an active level and two sync flags, synchronised and synchronisedext.
 * saveFavorite inserts a row once and later calls only update it, so unfavouriting is a soft
 * change to active 0. Local changes reset the flags to 0. Sync code reads those rows through the
 * getUnsynchronised methods and marks them with markSynchronised. toggleFavorite cycles the level,
 * and getFavoritesLoader queries the venue table for a list of serials.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.table.VenueTable.VenueColumns;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.Date;

/**
 * Records favorite venues.
 */
public class VenueFavorites extends UserDataBase {

	/**
	 * The column names for the active favorites from {@link UserData}
	 */
	public static String getColumnNames() {
		return UserData.getJoinedValues("VenueFavorites", "serial", "pid",
				"active");
	}

	/**
	 * The cursor of venue state which are ready for synchronisation
	 */
	public static Cursor getUnsynchronisedFavorites() {
		// Returns an open cursor over rows of the current pid with synchronised 0. The caller
		// closes it and, once the rows are sent, passes their _id values to markSynchronised.
		return getDatabase().query(
				"VenueFavorites",
				new String[] { "_id",
						"serial",
						"timestamp",
						"active" },
				"pid = ? AND synchronised=0", new String[] { Model.getDbName() },
				null, null, null);
	}
	
	/**
	 * The cursor of venue state which are ready for external synchronisation
	 */
	public static Cursor getUnsynchronisedExtFavorites() {
		return getDatabase().query(
				"VenueFavorites",
				new String[] { "_id",
						"serial",
						"timestamp",
						"active" },
						"pid = ? AND synchronisedext=0", new String[] { Model.getDbName() },
						null, null, null);
	}

	/**
	 * Null means the current pid has no row for this serial, which saveFavorite uses to choose
	 * insert over update. A soft-removed row returns 0, not null. If several rows match, the loop
	 * keeps the last one's value.
	 */
	public static Integer getActiveState(Context context, long serial) {
		Cursor c = getDatabase().query("VenueFavorites",
				new String[] { "active" },
				"serial = ? AND pid = ?",
				new String[] { Long.toString(serial), Model.getDbName() }, null,
				null, null);
		Integer result = null;
		if (c != null) {
			while (c.moveToNext()) {
				result = c.getInt(0);
			}
			c.close();
		}
		return result;
	}

	/**
	 * A soft-removed row with active 0 counts as not favorite here.
	 */
	public static boolean isFavorite(Context context, long serial) {
		Cursor c = getDatabase().query(
				"VenueFavorites",
				new String[] { "serial" },
				"serial = ? AND pid = ? AND active >= 1",
				new String[] { Long.toString(serial), Model.getDbName() }, null,
				null, null);
		boolean favExists = c.moveToFirst();
		c.close();
		return favExists;
	}

	/**
	 * Returns the active state of a venue record, or 0 when the venue has no
	 * active record.
	 */
	public static int getActiveStatus(long serial) {
		int result = 0;
		Cursor c = getDatabase().query("VenueFavorites",
				new String[] { "active" },
				"serial = ? AND pid = ? AND active <> 0",
				new String[] { Long.toString(serial), Model.getDbName() }, null,
				null, null);

		if (c.moveToFirst()) {
			result = c.getInt(0);
		}

		c.close();
		return result;
	}

	/**
	 * Will add a favourite, with synchronised and synchronisedext as false and
	 * active true
	 */
	public static void addFavorite(Venue venue) {
		saveFavorite(venue, 0, 0, 1, null);
	}

	/**
	 * synchronisedext picks where state goes. With 1 it is written to synchronised and
	 * synchronisedext keeps its stored value, 2 does the reverse, and 0 writes 0 to both. In cases
	 * 0 to 2 the synchronised argument becomes the active value, and any other value writes
	 * nothing.
	 */
	public static void updateFavoriteState(Venue venue, int state,
			int synchronised, String favDate, int synchronisedext) {
		switch (synchronisedext) {
		case 0:
			saveFavorite(venue, 0, 0, synchronised, favDate);
			break;
		case 1:
			saveFavorite(venue, state, null, synchronised, favDate);
			break;
		case 2:
			saveFavorite(venue, null, state, synchronised, favDate);
			break;
		}
	}

	/**
	 * Null flags are left out of the values, so an update keeps their stored values. An insert
	 * happens only when getActiveState finds no row, and push tags are added only when both flags
	 * are 0, as addFavorite passes. Only the update path writes a timestamp, either the given one
	 * or the current UTC time.
	 */
	public static void saveFavorite(Venue venue, Integer synchronised,
			Integer synchronisedext, int active, String timestamp) {
		String serial = String.valueOf(venue.getSerial());
		final ContentValues v = new ContentValues();
		if (synchronised != null) {
			v.put("synchronised", synchronised);
		}
		if (synchronisedext != null) {
			v.put("synchronisedext", synchronisedext);
		}
		v.put("active", active);
		if (getActiveState(Controller.getAppContext(), venue.getSerial()) == null) {
			if (synchronised != null && synchronised == 0
					&& synchronisedext != null && synchronisedext == 0) {
				// register the preference
				Product.getInstance().getAppComponent(PushServiceAdapter.class)
						.addVenueTags(venue);
			}
			v.put("serial", serial);
			v.put("pid", Model.getDbName());
			v.put("name", venue.name());
			getDatabase().insert("VenueFavorites", null, v);
		} else {
			final String favDateStr = timestamp != null ? timestamp
					: DateUtil.formatUtcDateTime(new Date());
			v.put("timestamp", favDateStr);
			getDatabase().update("VenueFavorites", v,
					"serial = ? AND pid = ?",
					new String[] { serial, Model.getDbName() });
		}
	}

	/**
	 * Will update a favourite venue, with unfavourite date as now, not
	 * synchronised and synchronisedext
	 */
	public static void removeFavorite(Venue venue) {
		// The row is kept with active 0 and both flags cleared, so the next getUnsynchronised
		// reads report the unfavourite. If no row exists, nothing changes.
		final ContentValues v = new ContentValues();
		v.put("active", "0");
		v.put("synchronised", "0");
		v.put("synchronisedext", "0");
		v.put("timestamp",
				DateUtil.formatUtcDateTime(new Date()));
		getDatabase().update("VenueFavorites", v,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(venue.getSerial()), Model.getDbName() });
	}

	/**
	 * Will update the active state of a favourite venue
	 */
	public static void setFavoriteActive(Context context, Venue venue, int active) {
		// Both sync flags keep their stored values.
		final ContentValues v = new ContentValues();
		v.put("active", active);
		v.put("timestamp",
				DateUtil.formatUtcDateTime(new Date()));
		getDatabase().update("VenueFavorites", v,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(venue.getSerial()), Model.getDbName() });
	}

	/**
	 * Will update a favourite venue, with unfavourite date as now, not
	 * synchronised and synchronisedext
	 */
	public static void removeFavoriteById(long id) {
		removeFavorite(new Venue(id));
	}

	public static int toggleFavorite(Context context, Venue venue,
			int favoriteStatus) {
		// If getMaxRank returned 3, status 0 becomes 1 and calls addFavorite, 1 becomes 2 and
		// calls setFavoriteActive, and 2 becomes 0 and calls removeFavorite.
		int newFavStatus = (favoriteStatus + 1)
				% RankingFavorite.getMaxRank();

		if (newFavStatus == 0) {
			removeFavorite(venue);
		} else if (newFavStatus == 1) {
			addFavorite(venue);
		} else {
			setFavoriteActive(context, venue, newFavStatus);
		}
		return newFavStatus;
	}

	/**
	 * The cursor loader of venue favorites
	 */
	public static SqlCursorLoader getFavoritesLoader(Context context,
			String vnSerialList, String[] displayTypesToExclude) {
		SqlQuery query = new SqlQuery();
		// Reads the venue table with no pid filter. vnSerialList goes into the SQL as is, so it
		// must be a comma-separated list of serials.
		query.appendSql("SELECT DISTINCT serial AS _id FROM venue");
		query.appendSql(" WHERE serial IN ("
				+ vnSerialList + ") ");

		// restrict to the given display types
		if (displayTypesToExclude.length > 0) {
			String[] quotedTypes = new String[displayTypesToExclude.length];
			for (int i = 0; i < quotedTypes.length; i++) {
				quotedTypes[i] = DatabaseUtils.sqlEscapeString(String.valueOf(displayTypesToExclude[i]));
			}
			query.appendSql(" AND "
					+ VenueColumns.DETAILS_DISPLAY_TYPE
					+ " IN ("
					+ TextUtils.join(",", quotedTypes)
					+ ")");
		}

		query.appendSql(" ORDER BY sort_order, name");

		return new SqlCursorLoader(context, query);
	}

	/**
	 * Sets only synchronised, for the _id values read from getUnsynchronisedFavorites and limited
	 * to the current pid.
	 */
	public static void markSynchronised(Collection<Integer> ids) {
		final ContentValues v = new ContentValues();
		v.put("synchronised", 1);
		getDatabase().update(
				"VenueFavorites",
				v,
				"_id IN ("
						+ TextUtils.join(",", ids) + ") AND pid = ?",
				new String[] { Model.getDbName() });
	}

}
