package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Index favorites table
 */
public class IndexFavorites extends UserDataBase {

	/**
	 * Returns the serials of the current pid's favorites, including inactive rows, in the
	 * column-list form that createTieredLoader places inside an IN (...) clause.
	 */
	public static String getLookupColumns() {
		return UserData.getJoinedValues("IndexFavorites", "serial", "pid", "active");
	}

	/**
	 * Get a cursor over all unsynchronised favorites
	 */
	public static Cursor getUnsynchronised() {
		return getDatabase().query(
				"IndexFavorites",
				new String[] { "_id", "serial", "timestamp", "active" },
				"pid = ? AND synchronised=0",
				new String[] { Model.getDbName() }, null, null, null);
	}

	public static Cursor getUnsynchronisedExt() {
		return getDatabase().query(
				"IndexFavorites",
				new String[] { "_id", "serial", "timestamp", "active" },
				"pid = ? AND synchronised_ext=0",
				new String[] { Model.getDbName() }, null, null, null);
	}

	/**
	 * Get the active state of a favorite
	 *
	 * @param serial
	 * @return the active state, or 0 if not active
	 */
	public static int getActive(long serial) {
		// Rows with active 0 are skipped, so an inactive favorite and a missing one both return 0.
		Cursor c = getDatabase().query("IndexFavorites",
				new String[] { "active" }, "serial = ? AND pid = ? AND active <> 0",
				new String[] { Long.toString(serial), Model.getDbName() }, null, null, null);
		int in = 0;
		if (c.moveToFirst()) {
			in = c.getInt(0);
		}
		c.close();
		return in;
	}

	/**
	 * Check if this is a favorite
	 *
	 * @param context
	 * @param serial
	 * @return true if active
	 */
	public static boolean isFavorite(Context context, long serial) {
		// Only states of 1 or more count as favorites.
		Cursor c = getDatabase(context).query("IndexFavorites",
				new String[] { "serial" }, "serial = ? AND pid = ? AND active >= 1",
				new String[] { Long.toString(serial), Model.getDbName() }, null, null, null);
		boolean b = c.moveToFirst();
		c.close();
		return b;
	}

	/**
	 * Deactivate a favorite
	 * 
	 * @param i
	 */
	public static void deactivate(Index i) {
		final ContentValues values = new ContentValues();
		// The row is kept with active 0 rather than deleted, and both sync flags are cleared so
		// the removal is sent to both sync targets.
		values.put("active", "0");
		values.put("synchronised", "0");
		values.put("synchronised_ext", "0");
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		getDatabase().update(
				"IndexFavorites",
				values,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(i.getSerial()), Model.getDbName() });
	}

	/**
	 * Find the stored active state
	 * 
	 * @param serial
	 * @return the active state, or null if not stored
	 */
	public static Integer findActive(Context context, long serial) {
		Cursor c = getDatabase(context).query(
				"IndexFavorites",
				new String[] { "active" },
				"serial = ? AND pid = ?",
				new String[] {
						Long.toString(serial), Model.getDbName() }, null, null, null);
		Integer isFavorite = null;
		if (c != null) {
			// If several rows match, the state of the last one wins. Null (no row) is kept
			// distinct from 0 (stored but inactive).
			while (c.moveToNext()) {
				isFavorite = c.getInt(0);
			}
			c.close();
		}
		return isFavorite;
	}

	/**
	 * Set an index as a favorite
	 * 
	 * @param i
	 */
	public static void setFavorite(Index i) {
		saveFavorite(i, 0, 1, null);
	}

	/**
	 * Store a favorites
	 * 
	 * @param i
	 * @param isSynchronised
	 *            whether synchronised
	 * @param active
	 *            the active state
	 * @param modifiedDate
	 *            if not null, the date, else uses the current date
	 */
	public static void saveFavorite(Index i, int isSynchronised, int active, String modifiedDate) {
		saveFavoriteRow(i, isSynchronised, active, modifiedDate, "synchronised");
	}

	/**
	 * Sets the active state
	 * 
	 * @param c
	 * @param i
	 * @param state
	 */
	public static void updateActive(Context c, Index i, int state) {
		ContentValues values = new ContentValues();
		values.put("active", state);
		// Only the primary sync flag is cleared here; synchronised_ext keeps its value.
		values.put("synchronised", "0");
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

		getDatabase(c).update(
				"IndexFavorites",
				values,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(i.getSerial()), Model.getDbName() });
	}

	/**
	 * Sets the favorites state for this index
	 */
	public static void saveWithSync(Index i, int isSynchronised, int active, String modifiedDate,
			int syncSource) {
		// 0 is a local change and is always stored unsynchronised, whatever isSynchronised says. 1
		// and 2 write the caller's flag to the primary or external sync column. Any other value
		// changes nothing.
		switch (syncSource) {
		case 0:
			saveFavorite(i, 0, active, modifiedDate);
			break;
		case 1:
			saveFavoriteRow(i, isSynchronised, active, modifiedDate, "synchronised");
			break;
		case 2:
			saveFavoriteRow(i, isSynchronised, active, modifiedDate, "synchronised_ext");
			// saveFavoriteRow always writes synchronised_ext as 0 after the column value, so for
			// this column the caller's flag is lost; this second update writes it back.
			setSynchronisedExt(i, isSynchronised);
			break;
		}
	}

	@SuppressWarnings("boxing")
	private static void setSynchronisedExt(Index i, int isSynchronised) {
		long serial = i.getSerial();

		final ContentValues values = new ContentValues();
		values.put("synchronised_ext", isSynchronised);

		getDatabase().update("IndexFavorites", values, "serial = ? AND pid = ?",
				new String[] { String.valueOf(serial), Model.getDbName() });
	}

	/**
	 * Save favorite row
	 * 
	 * @param i
	 * @param synchronised
	 * @param active
	 * @param modifiedDate
	 * @param column
	 */
	@SuppressWarnings("boxing")
	public static void saveFavoriteRow(Index i, int synchronised, int active,
			String modifiedDate, String column) {

		Context context = Controller.getAppContext();
		String key = String.valueOf(i.getSerial());

		final ContentValues values = new ContentValues();
		values.put(column, synchronised);
		// When column is "synchronised_ext", this put overwrites the value stored just above,
		// leaving the flag at 0.
		values.put("synchronised_ext", 0);
		values.put("active", active);

		Integer findActive = findActive(context, i.getSerial());

		// A null result means no row exists yet. Push tags are added only for a new,
		// unsynchronised favorite, so rows arriving already synchronised do not add tags.
		if (findActive == null) {
			if (synchronised == 0) {
				Product.getInstance().getAppComponent(PushServiceAdapter.class).addIndexTags(i);
			}
			values.put("serial", key);
			values.put("pid", Model.getDbName());
			values.put("name", i.name());
			// Inserted rows get no timestamp here, so modifiedDate is applied only when updating
			// an existing row.
			getDatabase(context).insert("IndexFavorites", null, values);
		} else {
			values.put(
					"timestamp",
					modifiedDate == null ? DateUtil.formatUtcDateTime(new Date())
							: modifiedDate);
			getDatabase(context).update("IndexFavorites", values, "serial = ? AND pid = ?",
					new String[] { key, Model.getDbName() });
		}
	}

	/**
	 * Cycle the states
	 * 
	 * @param context
	 * @param i
	 * @param currentState
	 * @return the new state
	 */
	public static int cycleState(Context context, Index i, int currentState) {
		int newState = RankingFavorite.getMaxRank();
		// States wrap around from 0 to getMaxRank() - 1. With 3 states, current 2 becomes 0 and
		// the favorite is deactivated. A count of 0 throws ArithmeticException.
		newState = (currentState + 1) % newState;
		if (newState == 0) {
			IndexFavorites.deactivate(i);
		} else if (newState == 1) {
			// State 1 goes through setFavorite so a missing row is inserted. Higher states use
			// updateActive, which changes only a row that already exists.
			IndexFavorites.setFavorite(i);
		} else {
			IndexFavorites.updateActive(context, i, newState);
		}
		return newState;
	}

	public static String getSerialsByState(int active) {
		final Cursor c = getDatabase().query(
				"IndexFavorites",
				new String[] { "serial" },
				"active=? AND pid = ?",
				new String[] { String.valueOf(active), Model.getDbName() },
				null, null, null);

		final String s = UserData.joinFirstColumn(c);
		c.close();
		return s;
	}

	/**
	 * Create tiered cursor, one tier per active state
	 *
	 * @param context
	 */
	public static SqlCursorLoader createLoader(Context context, String[] eventTypeExclude, int nTiers) {
		ArrayList<String> serials = new ArrayList<String>(nTiers);
		for (int i = 0; i < nTiers; i++) {
			// Tier n holds the serials whose active state is n. State 0 (inactive) never forms a
			// tier.
			serials.add(getSerialsByState(i+1));
		}

		String[] strings = ArrayUtil.toStringArray(serials);
		return createTieredLoader(context, getLookupColumns(), eventTypeExclude, strings);
	}

	/**
	 * Create loader
	 *
	 * @param context
	 * @param serials
	 * @param eventTypeExclude the details display types to include, all if empty
	 * @return cursor
	 */
	public static SqlCursorLoader createEventTypeLoader(Context context, String serials,
			String[] eventTypeExclude) {
		SqlQuery query = new SqlQuery();

		String projection = Index.getProjection().joinNames();
		query.appendSql("SELECT DISTINCT " + projection + " FROM event_type");

		query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");

		query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		query.appendSql(" WHERE event_type.serial IN (" + serials
				+ ") ");

		// The listed display types are kept, not excluded. An empty array applies no type filter.
		if (eventTypeExclude.length > 0) {
			query.appendSql(" AND event_type.details_display_type"
					+ " IN ('" + TextUtils.join("','", eventTypeExclude) + "')");
		}

		query.appendSql(" GROUP BY event_type.serial");

		query.appendSql(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

		return new SqlCursorLoader(context, query);
	}

	/**
	 * Create tiered loader
	 *
	 * @param context
	 * @param serials    serial list
	 * @param eventTypeExclude details display types to include
	 * @param eventsPerDay comma separated serials for each tier
	 * @return cursor
	 */
	public static SqlCursorLoader createTieredLoader(Context context, String serials,
			String[] eventTypeExclude, String[] eventsPerDay) {
		SqlQuery query = new SqlQuery();

		String projection = Index.getProjection().joinNames();
		query.appendSql("SELECT DISTINCT " + projection);

		for (int i = 0; i < eventsPerDay.length; ++i) {
			// Each tierN column is 1 when the serial is in that tier's list. Ordering them DESC
			// puts tier1 rows first, then tier2, and so on. Rows in no tier come last.
			query.appendSql(", event_type.serial IN ("
					+ eventsPerDay[i] + ") tier" + (i + 1));
		}

		query.appendSql(" FROM event_type");

		query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");

		query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		query.appendSql(" WHERE event_type.serial IN ("
				+ serials + ") ");

		// Unlike createEventTypeLoader, this filter is always applied. An empty array gives IN
		// (''), which keeps only rows with an empty display type.
		query.appendSql(" AND event_type.details_display_type"
				+ " IN ('" + TextUtils.join("','", eventTypeExclude) + "')");

		query.appendSql(" GROUP BY event_type.serial");

		query.appendSql(" ORDER BY ");
		for (int i = 0; i < eventsPerDay.length; ++i) {
			query.appendSql("tier" + (i + 1) + " DESC, ");
		}

		// Within each tier, rows are ordered by group name first so that rows sharing a header
		// stay together.
		if (CONFIG.favoritesIndexShowAutoHeader()) {
			query.appendSql("event_type_event_type_category_links.group_name, ");
		}
		query.appendSql("event_type.sort_order, event_type.name_first COLLATE NOCASE, event_type.name_last COLLATE NOCASE");

		return new SqlCursorLoader(context, query);
	}

	public static void markSynchronised(Collection<Integer> idList) {
		final ContentValues values = new ContentValues();
		// Only the primary flag is set; synchronised_ext is left unchanged.
		values.put("synchronised", 1);
		String sId = TextUtils.join(",", idList);
		getDatabase().update("IndexFavorites", values, "_id IN ("
				+ sId + ") AND pid = ?",
				new String[] { Model.getDbName() });
	}
}
