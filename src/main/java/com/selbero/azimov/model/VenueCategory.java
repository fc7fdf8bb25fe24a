package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class VenueCategory extends Category
{
	/**
	 * Venue category hydration query
	 * 
	 */
	private static class HydrationQuery extends RowQuery
	{
		
		protected HydrationQuery(String query)
		{
			super(query);
		}

		@Override
		protected void readRow(DataObject o, Cursor rs) throws SQLException
		{
			// Columns by position: name, picture_url (stored as pictureBig), top_filter_ref.
			VenueCategory venueCategory = (VenueCategory) o;
			venueCategory.name = rs.getString(0);
			venueCategory.pictureBig = SqliteDB.getStringOrDefault(rs, 1, null);
			venueCategory.topFilterRef = rs.getInt(2);
		}
	}
	
	// The top filter reference
	private int topFilterRef;

	/**
	 * Creates a venue category
	 * @param serial The serial of the category
	 */
	public VenueCategory(final long serial)
	{
		// Store locally
		super("venue_category", serial);
	}

	/**
	 * Loads a venue category list
	 */
	public static SqlQuery buildListQuery(Context context, long parentRef, String serials, boolean showAll, Long mapRegionSerial)
	{
		SqlQuery qb = new SqlQuery();

		// Show all
		if (showAll)
		{
			// In the "All" row the second column holds the count of all venues and the -1 in the
			// fifth column takes the sort slot; category rows put -1 in the second column instead.
			qb.appendSql("SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), " + "'" + context.getString(R.string.all) + "', " + "'', " + "-1, " + "0, " + "0, " + "'' " + "UNION ");
		}

		qb.appendSql("SELECT cat.serial AS _id, " + "-1, " + "cat.name, " + "cat.picture_url, " + "IFNULL(cat.sort_order, 0),");		
		// Counts leaves under cat: direct children with no children of their own, plus the
		// children of direct children that do have some. With cat → A (leaf) and cat → B → {B1,
		// B2}, the count is 1 + 2 = 3. The outer parenthesis is left open so each use can add its
		// own condition before closing it.
		String leafCountQuery = String.format("(select count(1) from  venue_category c1 where ((c1.parent_ref = cat.serial and c1.serial not in (select parent_ref from venue_category)) or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = cat.serial and c1.serial in (select parent_ref from venue_category))))");
		qb.appendSql(leafCountQuery + ") AS LEAF_COUNT,");		
		// %s is the comma-separated list of selected ids. Null becomes an empty list, which gives
		// 0 selected leaves.
		qb.appendFormat(leafCountQuery + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT", (serials == null ? "" : serials));
		qb.appendSql(SqliteDB.fieldExists("venue_category", "left_image_url") ? " , cat.left_image_url" : ", ''");

		qb.appendSql("FROM venue_category cat");
		if (mapRegionSerial != null)
		{
			// If it is used within a map region, we look join with the venues specified for that region.
			qb.appendSql(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");
			// With a map region, a category appears only if some venue in that region belongs to
			// it or to one of its direct subcategories. The joins repeat rows, and GROUP BY 1
			// collapses them per _id.
			qb.appendSql(" JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial");
			qb.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region=" + mapRegionSerial);
		}

		qb.appendSql(" WHERE 1 ");

		// Restrict by parent or display top-most level
		if (parentRef == -1L)
		{
			qb.appendSql(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
		}
		else
		{
			qb.appendSql(" AND cat.parent_ref=" + parentRef);
		}


		// Groups by _id and sorts by name case-insensitively, then by the second column.
		qb.appendSql(" GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC");		
		
		return qb;
	}
	
	/**
	 * Gets the IDs for the selected venue categories on the map region
	 * @param context The context to use
	 * @return The IDs for the selected venue categories on the map region
	 */
	public static Set<Long> getSelectedIds(final Context context)
	{
		// Read out the selected categories
		Set<Long> selectedIdsSet = new HashSet<Long>();
		// Selections are stored per map region under a key ending in the region serial, as
		// comma-separated ids. An empty string gives an empty set, and any non-numeric piece makes
		// Long.valueOf throw.
		String selection = Prefs.getDefault().getString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getMapRegionSerial(), "");
		
		if (selection.length() > 0)
		{
			for(String s : selection.split(","))
			{
				selectedIdsSet.add(Long.valueOf(s));
			}
		}
		
		return selectedIdsSet;
	}

	/**
	 * Indicates if the venue category table is empty
	 * @param context The context to use
	 * @return True if the table is empty
	 */
	public static boolean isEmpty(final Context context)
	{
		return countAll(context) == 0;
	}
	
	/**
	 * Counts all venue categories
	 * @param context The context to count for 
	 * @return The number of venue categories
	 */
	public static int countAll(final Context context)
	{
		return Database.getDatabase().queryInteger("venue_category", "COUNT(*)", null, null, null, null, null, 0);
	}
	
	public String getPinPictureUrl()
	{
		return getExtensionValue("pin_picture_url");
	}
	
	@Override
	protected final void loadData()
	{
		String query = "SELECT name, picture_url, top_filter_ref " + "FROM venue_category WHERE serial = ?1";
		
		// Run the hydration query
		new HydrationQuery(query).hydrate(this);
	}
	
	@Override
	public String getPictureBigUrl()
	{		
		return getExtensionValue("picture_url");
	}

	/**
	 * Gets the venue category for the given serial
	 * @param context The context to use
	 * @param serial The category serial
	 * @return The category name
	 */
	public static String getNameForSerial(final Context context, final long serial)
	{
		SqliteDB db = Database.getDatabase();

		// Query the category
		return db.queryString("venue_category", "name", "serial=" + serial, (String[]) null, (String) null, (String) null, (String) null, (String) null);
	}
	
	/**
	 * Gets the category serial for this category
	 * @param serial The serial
	 * @return The serial of the selected root
	 */
	public static long getRootSerial(final long serial)
	{
		return Category.getParentRef("venue_category", serial);
	}
	
	/**
	 * Creates a category loader
	 * @param context The text to load in
	 * @param parentRef The parent ref for this category
	 * @param venueCategoryIds The ids of the selected venue categories
	 * @param showAll True if an entry for all venues should be shown
	 * @return The loader
	 */
	public static SqlCursorLoader categoryLoader(Context context, long parentRef, String venueCategoryIds, boolean showAll)
	{
		return categoryLoaderForMap(context, parentRef, venueCategoryIds, showAll, null);
	}
	
	
	/**
	 * Creates a category loader
	 * @param context The text to load in
	 * @param parentRef The parent ref for this category
	 * @param venueCategoryIds The ids of the selected venue categories
	 * @param showAll True if an entry for all venues should be shown
	 * @param mapRegionSerial Reflects the selected map region.
	 * @return The loader
	 */
	public static SqlCursorLoader categoryLoaderForMap(Context context, long parentRef, String venueCategoryIds, boolean showAll, Long mapRegionSerial)
	{
		SqlQuery sqlQuery = buildListQuery(context, parentRef, venueCategoryIds, showAll, mapRegionSerial);
		return new SqlCursorLoader(context, sqlQuery);
	}
	
	public static void saveSelectedIds(final Context context, final Set<Long> selection)
	{
		Prefs prefs = Prefs.getDefault();
		// Must write the same key format and separator that getSelectedIds reads. An empty set
		// joins to "", which reads back as no selection.
		String joined = TextUtils.join(",", selection);
		prefs.putString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getMapRegionSerial(), joined);
	}

	@Override
	public String getPrefix()
	{
		return "vc";
	}
}
