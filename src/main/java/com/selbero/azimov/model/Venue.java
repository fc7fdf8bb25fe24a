package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.fragments.VenueFilter_F;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * Represents a venue
 * 
 */
public class Venue extends DataObject
{
	/**
	 * Columns are read by position, so the counter must follow the SELECT list of venueQuery
	 * exactly; adding or reordering a column there shifts every later field.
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
			Venue venue = (Venue) o;
			
			int i = 0;
			
			venue.name = SqliteDB.getStringOrDefault(rs, i++, null);
			venue.address = SqliteDB.getStringOrDefault(rs, i++, null);
			venue.latitude = SqliteDB.getDouble(rs, i++);
			venue.longitude = SqliteDB.getDouble(rs, i++);
			venue.picture = SqliteDB.getStringOrDefault(rs, i++, null);
			venue.pictureBig = SqliteDB.getStringOrDefault(rs, i++, null);
		}		
	}
	
	// The address of the venue
	String address;
	
	// The latitude of the venue
	Double latitude;
	
	// The longitude of the venue
	Double longitude;
	
	/**
	 * Base query used by the different implementations
	 */
	private String venueQuery = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s  FROM venue %s WHERE serial = ?1";

	/**
	 * Creates a venue, using the default venue query
	 * 
	 * @param venueSerial
	 *            The serial to use
	 */
	public Venue(final long venueSerial)
	{
		// Store the ID
		super(venueSerial);
	}
	
	/**
	 * Returns the semantics value for venues
	 * @return The semantics value for venues
	 */
	public static String semanticsValue()
	{
		return SEMANTICS.venueNameFallback();
	}
	
	/**
	 * Returns the database instance to use
	 * @return The database instance to use
	 */
	private SqliteDB database()
	{
		return Database.getDatabase();
	}

	/**
	 * Converts latitudes and longitudes to a latlng object
	 * @param lat The latitude
	 * @param lng The longitude
	 * @return The LatLng object or null if latitude and longitude is invalid
	 */
	public static LatLng toLatLng(final Double lat, final Double lng)
	{
		// Zero in either coordinate counts as no location, the same as null, so callers get null
		// for any venue stored with a 0 latitude or longitude.
		if ((lat == null) || (lng == null) || (lat == 0) || (lng == 0))
		{
			return null;
		}

		return new LatLng(lat, lng);
	}
	
	/**
	 * Gets a venue serial based on the given key
	 * @param key The key to load
	 * @return The venue serial
	 */
	public static long serialByKey(final String key)
	{
		return DataObject.findSerialByOriginal("venue", key);
	}

	/**
	 * Returns the venue category filter string to use
	 * @param context The context to get the venue categories for
	 * @return The venue category filter
	 */
	public static String categoryFilter(final Context context)
	{
		// For selected ids {3, 7} this yields " AND (  v.venue_category_ref=3  OR
		// v.venue_category_ref=7  ) ", in set iteration order. With no selection it yields "", so
		// callers can append it unconditionally. It relies on the venue table being aliased v.
		String filters = "";
		Set<Long> ids = VenueCategory.getSelectedIds(context);
		for(long id : ids)
		{
			if (!filters.equals(""))
			{
				filters += " OR ";
			}
			filters += " v.venue_category_ref=" + id + " ";
		}
		if (!filters.equals(""))
		{
			filters = " AND ( " + filters + " ) ";
		}

		Log.debug("Venue", "Filters=" + filters);

		return filters;
	}

	/**
	 * Returns the address string
	 * @return The address string
	 */
	public final String getFullAddress()
	{
		String street = getAddress();
		String city = getCity();
		String state = getProvince();
		String country = getCountry();
		String zip = getZip();
		
		// Every part defaults to "", so no null checks are needed. For street "1 Main St", city
		// "Springfield", state "" and no country or zip the result is "1 Main St\nSpringfield".
		StringBuilder sb = new StringBuilder(street);
		
		if (!city.equals("") || !state.equals(""))
		{
			if (!street.equals(""))
			{
				sb.append("\n");
			}
			
			// The ", " separator is only written when both parts exist; otherwise at most one is
			// non-empty and plain concatenation gives that one.
			if (!city.equals("") && !state.equals(""))
			{
				sb.append(city);
				sb.append(", ");
				sb.append(state);
			}
			else 
			{
				sb.append(city);
				sb.append(state);
			}
		}
		
		if (!country.equals("") || !zip.equals(""))
		{
			// Checks everything written so far, so a line break only separates this line from
			// earlier content, never from an empty start.
			if (!sb.toString().equals(""))
			{
				sb.append("\n");
			}

			if (!country.equals("") && !zip.equals(""))
			{		
				sb.append(country);
				sb.append(", ");
				sb.append(zip);
			}
			else 
			{
				sb.append(country);
				sb.append(zip);
			}
		}
		
		return sb.toString();
	}

	/**
	 * @return the address city
	 * 
	 */
	public String getCity()
	{
		return getStringOrDefault("address_city", "");
	}

	/**
	 * @return the address country
	 * 
	 */
	public String getCountry()
	{
		return getStringOrDefault("address_country", "");
	}

	/**
	 * @return the address province
	 * 
	 */
	public String getProvince()
	{
		return getStringOrDefault("address_province", "");
	}
	
	/**
	 * @return the address zip
	 * 
	 */
	public String getZip()
	{
		return getStringOrDefault("address_zip", "");
	}
	
	
	/**
	 * @return the plain address
	 */
	public String getAddress()
	{
		ensureLoaded();
		
		return address != null ? address : "";
	}

	/**
	 * @return the related current event
	 */
	public long getCurrentEventSerial()
	{
		// Stays -1 when no event at this venue is running now, or when the query fails.
		// datetime('now') is UTC, so time_start and time_stop are compared as UTC text. With
		// overlapping events, LIMIT 1 returns any one of them.
		long eventSerial = -1L;
		try
		{
			SqliteDB database = Database.getDatabase();

			Cursor currentEventCursor = database.rawQuery("SELECT e.serial FROM event e" + " JOIN venue v ON e.venue = v.serial" + " AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop" + " WHERE v.serial = " + getSerial() + " LIMIT 1");
			if (currentEventCursor.moveToFirst())
			{
				eventSerial = currentEventCursor.getLong(0);
			}
			currentEventCursor.close();
		}
		catch (Exception e)
		{
			Log.warn("Venue", "getCurrentEventSerial()", e);
		}

		return eventSerial;
	}

	/**
	 * @return the latitude
	 */
	public Double getLatitude()
	{
		ensureLoaded();
		
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public Double getLongitude()
	{
		ensureLoaded();
		
		return longitude;
	}
	
	/**
	 * @return True if the Venue uses a map location 
	 */
	public boolean hasMapLocation()
	{
		// True only with both coordinates non-zero and a non-empty composed address.
		return hasLocationAndAddress(getLatitude(), getLongitude(), getFullAddress());
	}
	
	public boolean isVenue()
	{
		return true;
	}

	/**
	 * Determine if this venue is part of a map region in DeepMap.
	 * @return True it the region is in DeepMap
	 */
	public boolean isRegionInDeepMap()
	{
		boolean isDeepMap = false;
		SqliteDB database = database();
		Cursor cursor = null;
		try
		{
			cursor = database.rawQueryWithArgs("SELECT map_region.is_deep_map FROM map_region " + "JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial " + "JOIN venue ON venue.serial = vmrl.venue " + "WHERE venue.serial = ?",
					new String[] { "" + getSerial() });

			// Only the first linked region is inspected, and is_deep_map must be exactly 1.
			if (cursor.moveToNext() && cursor.getInt(0) == 1)
			{
				isDeepMap = true;
			}
		}
		catch (SQLException e)
		{
			Log.warn("Venue", "isRegionInDeepMap", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return isDeepMap;
	}
	
	/**
	 * Determine if this venue is part of a map region in MeridianMap.
	 * @return True it the region is in MeridianMap
	 */
	public boolean isRegionInMeridianMap()
	{
		boolean isMeridianMap = false;

		Cursor meridianRegionCursor = null;
		try
		{	
			SqliteDB database = database();
			meridianRegionCursor = database.rawQueryWithArgs("SELECT " + SqliteDB.aliasColumn("map_region", "map_region.meridian_map_id", "", "map_region.meridian_map_id") + " FROM map_region JOIN venue_map_region_links vmrl"
					+ " ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue" + " WHERE venue.serial = ?", new String[] { String.valueOf(getSerial()) });
			// Stops at the first region whose id has more than one character; null and
			// one-character ids count as absent.
			while (meridianRegionCursor.moveToNext() && !isMeridianMap)
			{
				// The column is found by the alias name given to aliasColumn above, so the two
				// strings must stay identical.
				String meridianMapId = meridianRegionCursor.getString(meridianRegionCursor.getColumnIndex("map_region.meridian_map_id"));
				if (meridianMapId != null && meridianMapId.length() > 1)
				{
					isMeridianMap = true;
				}
			}
		}
		catch (SQLException e)
		{
			Log.warn("Venue", "isRegionInMeridianMap", e);
		}
		finally
		{
			if (meridianRegionCursor != null)
			{
				meridianRegionCursor.close();
			}
		}
		return isMeridianMap;
	}

	/**
	 * Determine if this venue's sub-venues are part of a map region in MeridianMap.
	 * @Return True if this Venue has a sub-venue associated with a mapRegion in Meridian_map
	 */
	public boolean isSubVenueRegionInMeridianMap()
	{
		boolean isMeridianMap = false;
		Cursor meridianRegionCursos = null;
		
		try 
		{
			SqliteDB database = database();
			// Looks at regions linked to child venues (parent_ref = this serial), not to this
			// venue. GROUP BY checks each region once.
			String subVenueQueryStr = "SELECT " + SqliteDB.aliasColumn("map_region", "map_region.meridian_map_id", "", "map_region.meridian_map_id") + " FROM map_region JOIN venue_map_region_links vmrl"
					+ " ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue" + " WHERE venue.parent_ref = ? GROUP BY map_region.serial";

			meridianRegionCursos = database.rawQueryWithArgs(subVenueQueryStr, new String[] { String.valueOf(getSerial()) });
			
			while (meridianRegionCursos.moveToNext() && !isMeridianMap)
			{
				String meridianMapId = meridianRegionCursos.getString(meridianRegionCursos.getColumnIndex("map_region.meridian_map_id"));
				if (meridianMapId != null && meridianMapId.length() > 1)
				{
					isMeridianMap = true;
				}
			}
			
		}
		catch (SQLException e)
		{
			Log.warn("Venue", "isSubVenueRegionInMeridianMap", e);
		}
		finally
		{
			if (meridianRegionCursos != null)
			{
				meridianRegionCursos.close();
			}
		}
		return isMeridianMap;
	}

	/**
	 * Returns the latlng
	 * 
	 * @return The latlng
	 */
	public LatLng getLatLng()
	{
		ensureLoaded();
		
		return toLatLng(latitude, longitude);
	}
	
	/**
	 * Returns the maximum zoom level
	 * @return The maximum zoom level
	 */
	public Float getMaxZoom()
	{
		// Null when the extension is missing, empty or not a number, leaving the default to the
		// caller.
		String sMaxZoom = getExtensionValue("max_zoom");
		if (!TextUtils.isEmpty(sMaxZoom))
		{
			try
			{
				return Float.parseFloat(sMaxZoom);
			}
			catch(NumberFormatException e)
			{
				// Ignore
			}
		}
		
		return null;
	}
	
	/**
	 * @return the url of the pin image to use
	 */
	public String getPinPictureUrl()
	{
		return getExtensionValue("pin_picture_url");
	}
	
	/**
	 * The related Subvenue Index 
	 */
	public long relatedIndexSerial()
	{
		long indexSerial = 0L;
		try
		{
			SqliteDB database = Database.getDatabase(); 

			Cursor relatedIndexCursor = database.rawQuery("SELECT et.serial FROM event_type et "
					+ "JOIN venue v ON et.venue_ref=v.serial "
					+ "WHERE v.serial=" + getSerial()
					);

			// Only a single linked event type counts. Zero or several matches, or a failure, leave
			// 0, which openInNavigation treats as none.
			if (relatedIndexCursor.getCount() == 1)
			{
				relatedIndexCursor.moveToFirst();
				indexSerial = relatedIndexCursor.getLong(0);
			}
			relatedIndexCursor.close();
		}
		catch (Throwable e)
		{
			Log.info("Venue.relatedIndexSerial()", e.toString());
		}
		return indexSerial;
	}

	/**
	 * @return the category ref
	 */
	public int getCategoryRef()
	{
		// -1 when the venue row is missing. The value comes back as a double and is truncated to
		// int.
		return (int) DataObject.getDoubleByQuery("SELECT venue_category_ref FROM venue WHERE serial = " + getSerial(), -1L);
	}

	@Override
	protected final void loadData()
	{	
		// Both %s slots, extra columns and extra joins, are filled with nothing for the plain
		// venue load.
		String query = String.format(venueQuery, "", "");
		
		// Hydrate
		new HydrationQuery(query).hydrate(this);
	}

	@Override
	public String getType()
	{
		return "venue";
	}

	@Override
	public String getTypeLabel()
	{
		return "/venue";
	}

	@Override
	public void onPrepare(Context context)
	{
		VenueFavorites.removeFavoriteById(serial);
	}

	@Override
	public void onPause(Context context)
	{
		VenueFavorites.addFavorite(this);
	}

	/**
	 * Creates a loader for the event types at the point
	 * @param context The context to load for
	 * @return The SqlCursorLoader used
	 */
	public SqlCursorLoader eventTypesLoader(final Context context)
	{
		// The category link joins can repeat an event type once per category. GROUP BY
		// event_type.serial keeps one row each, and the sort uses the category columns of
		// whichever row is kept. COLLATE NOCASE applies only to the last sort term.
		SqlQuery qb = new SqlQuery();

		// Select the fields
		qb.appendSql("SELECT DISTINCT " + Index.getProjection().getNames() + " FROM event_type");

		// Sort by sets etc.
		qb.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		qb.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		qb.appendSql(" WHERE event_type.venue_ref = ? ");
		qb.appendSql(" GROUP BY event_type.serial");
		qb.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name COLLATE NOCASE");

		qb.addArg(Long.toString(getSerial()));

		return new SqlCursorLoader(context, qb);
	}

	/**
	 * Indicates if there is a floorplan available for the specified venue
	 * @param context The context to use
	 * @return True if there is a floorplan
	 */
	public boolean hasFloorplan(final Context context)
	{
		SqliteDB db = Database.getDatabase();

		// Figure out if there is a floorplan
		if (SqliteDB.fieldExists(db, "venue", "is_floorplan"))
		{
			if ((getIntegerValue("is_floorplan", 0)) > 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates a loader for subvenues
	 * @param context The context to load in
	 * @return The cursor loader
	 */
	public final SqlCursorLoader subvenuesCursorLoader(final Context context)
	{
		try 
		{
			SqliteDB database = Database.getDatabase();
			return new SqlCursorLoader(context, database.getDatabase(), subvenueQuery(), new String[]{ String.valueOf(getSerial()) });
		}
		catch (Throwable e) 
		{
			Log.info("Venue.subvenuesCursorLoader()", e.toString());
		}
		// Any failure falls back to an empty loader, so callers always get a usable loader.
		return SqlCursorLoader.createEmpty(context);
	}

	/**
	 * Query for subvenue loader
	 */
	private String subvenueQuery()
	{
		return "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
	}

	@Override
	public boolean isFavorite()
	{
		return VenueFavorites.isFavorite(Controller.getAppContext(), serial);
	}

	@Override
	public void openInNavigation()
	{
		if (CONFIG.venueFallthroughToEventType())
		{		
			long eventTypeSerial = relatedIndexSerial();
			DataObject eventType = new Index(eventTypeSerial);
			// Falls through only when exactly one event type is linked and its name equals the
			// venue name exactly (case-sensitive); otherwise default navigation runs.
			if (eventTypeSerial > 0L && this.name().equals(eventType.name()) )
			{
				eventType.openInNavigation();
				return;
			}				
		}
		super.openInNavigation();
	}

	@Override
	public String getPrefix()
	{
		return "v";
	}

	@Override
	public String getTableName()
	{
		return "venue";
	}

	@Override
	public String getSubtitle()
	{
		return getStringOrDefault("subtitle", "");
	}

	/**
	 * Creates a loader for the events on this venue
	 * @param context The context to load for
	 * @return The cursor loader
	 */
	public final SqlCursorLoader eventsLoader(final Context context)
	{
		SqlQuery qb = new SqlQuery();
		SqliteDB database = Database.getDatabase();

		// The Allowed table is optional. Its column, join and visibility filter are added only
		// when it exists, and all three must stay together.
		boolean isAllowed = SqliteDB.tableExistsCached(database, "Allowed");
		String allowed = isAllowed ? ", allowed" : "";

		qb.appendSql("SELECT DISTINCT " + Event.getProjection().getNames() + allowed + " FROM event");

		qb.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
		qb.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		if (CONFIG.enableCategoryColorInSchedule())
		{
			// A plain JOIN drops events with no category that has a background colour; the LEFT
			// variant keeps them with null colour columns.
			if (CONFIG.categoryColorInScheduleAllowLeftJoin())
			{
				qb.appendSql(" LEFT");
			}
			qb.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (CONFIG.categoryColorInScheduleAllowLeftJoin())
			{
				qb.appendSql(" LEFT");
			}
			qb.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
		}

		if (isAllowed)
		{
			qb.appendSql(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}

		// Figure out if this venue has a floorplan
		if (hasFloorplan(context))
		{
			qb.appendSql(" WHERE venue.parent_ref = ?");
		}
		else
		{
			qb.appendSql(" WHERE venue.serial = ?");
		}

		if (CONFIG.venueFilterShowWhatson())
		{
			qb.appendSql(" AND event.show_whatson = 1 ");
		}

		if (isAllowed)
		{
			// NULL is kept because the LEFT JOIN yields NULL for events with no Allowed row.
			qb.appendSql(" AND (allowed != " + DataObjectStatus.invisible.getColumnValue() + " OR allowed IS NULL)");
		}
		
		qb.appendSql(" GROUP BY event.serial");
		qb.appendSql(" ORDER BY event.time_start");

		// The single ? in either WHERE branch binds to this serial.
		qb.addArg(Long.toString(getSerial()));
		qb.appendSql(" LIMIT " + CONFIG.venueEventsQueryLimit());
		
		return new SqlCursorLoader(context, qb);
	}
	
	/**
	 * Indicates if a venue has location/address
	 * @param lat The latitude
	 * @param lng The longitude
	 * @param fullAddress The full address
	 * @return True if venue has location/address
	 */
	public static boolean hasLocationAndAddress(Double lat, Double lng, String fullAddress)
	{
		return (toLatLng(lat, lng) != null) && !TextUtils.isEmpty(fullAddress);
	}

	@Override
	public int getSectionCount(final Context context, int onCreationSectionCount)
	{
		return VenueFavorites.toggleFavorite(context, this, onCreationSectionCount);
	}

	/**
	 * Get the original serial value for a Venue from the local serial
	 * @param serial The local serial
	 * @return The original serial
	 */
	public static String getOriginalSerial(long serial)
	{
		return DataObject.getStringForTable(
				"SELECT original_serial FROM venue WHERE serial = '" + serial + "'", null);
	}

	/**
	 * Counts the number of events defined at a venue
	 * @param isParent True if this is a parent (main) venue
	 */
	public final int countEvents(final boolean isParent)
	{
		SqliteDB database = Database.getDatabase();
		int count = 0;

		if (database != null)
		{
			String query = "SELECT COUNT(e.serial) FROM event e " +
							"JOIN venue v ON e.venue=v.serial " +
							"WHERE v.serial=?";
			
			// This variant has two placeholders, so args must carry the serial twice; the array
			// length must match the number of ? marks.
			if (isParent)
			{
				query = "SELECT COUNT(e.serial) FROM event e " +
						"JOIN venue v ON e.venue=v.serial " +
						"WHERE v.serial=?" + 
						" OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
			}

			String sThisSerial = String.valueOf(getSerial());
			String[] args = isParent ? new String[]{ sThisSerial, sThisSerial } : new String[]{ sThisSerial };
			
			Cursor cursor = null;
			try
			{
				// performs a query
				cursor = database.rawQueryWithArgs(query, args);
				// COUNT returns one row, so the loop just reads it. The count stays 0 when the
				// database is null or the query fails.
				while (cursor.moveToNext())
				{
					count = cursor.getInt(0);
				}
			}
			catch (SQLiteException | IllegalStateException ex)
			{
				Log.verbose("Venue", "nb_events: " + ex.toString());
			}
			finally
			{
				DatabaseUtil.closeQuietly(cursor);
			}
		}
		return count;
	}

	/**
	 * Creates a SQL loader for the map, using the specified date
	 * @param context The context to use
	 * @param date The date to use
	 * @param mapRegion The map region to use
	 * @param zoom The zoom level, using a valid latlngbounds
	 * @param latLngBounds The latlng bounds to use
	 * @return The SqlCursorLoader
	 */
	public static SqlCursorLoader mapVenuesLoader(final Context context, final Date date, final long mapRegion, final float zoom, final LatLngBounds latLngBounds)
	{
		// Create the query
		SqlQuery sqlQuery = buildMapVenuesQuery(context, date, mapRegion, zoom, latLngBounds);
		
		// Return the loader
		return new SqlCursorLoader(context, sqlQuery);
	}

	/**
	 * Builds the query for mapVenuesLoader
	 * @param context The context to use
	 * @param date The date to use
	 * @param mapRegion The map region to use
	 * @param zoom The zoom level, using a valid latlngbounds
	 * @param latLngBounds The latlng bounds to use 
	 * @return The sql query to use
	 */
	public static SqlQuery buildMapVenuesQuery(final Context context, final Date date, final long mapRegion, final Float zoom, final LatLngBounds latLngBounds)
	{
		// Find events for today grouping them by venue
		SqlQuery sqlQuery = new SqlQuery();
		sqlQuery.appendSql("SELECT DISTINCT(v.serial) AS venue FROM venue v");
		// The event join is added only when a date is given, or below for the favourites filter.
		// Both use the alias e, so it must never be joined twice.
		if (date != null)
		{
			sqlQuery.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
		}
		if (mapRegion != -1L)
		{
			sqlQuery.appendSql(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
		}

		boolean onlyFavorites = VenueFilter_F.isFavoritesFilterOn();
		if (onlyFavorites)
		{
			if (date == null)
			{
				sqlQuery.appendSql(" LEFT JOIN event e ON e.venue=v.serial");
			}
			sqlQuery.appendSql(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
		}	

		// "WHERE 1" lets every later condition start with AND regardless of which ones are
		// present.
		sqlQuery.appendSql(" WHERE 1");

		//include only venues within the selected map region
		if (mapRegion != -1L)
		{
			sqlQuery.appendSql(" AND vmrl.map_region=" + mapRegion);
		}

		if (!MapRegion.isOceanMap(mapRegion))
		{
			// Keeps only top-level venues: parent_ref null, 0 or an empty string.
			sqlQuery.appendSql(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
		}

		// Filter on category
		sqlQuery.appendSql(categoryFilter(context));

		if (onlyFavorites)
		{
			sqlQuery.appendSql(" AND ( v.serial IN (" + VenueFavorites.getColumnNames() + ") " + " OR e.serial IN (" + EventFavorites.getActiveEventSerialsQuery() + ") " +
			                   " OR et.serial IN (" + IndexFavorites.getLookupColumns() + ") )");
		}

		if (date != null)
		{
			// These are the only bound arguments, so ?1 and ?2 map to the two addArg calls in
			// order. The window is [date, date + 86,400,000 ms), one day. Venues with no event in
			// it drop out, since the condition is on e.
			sqlQuery.appendSql(" AND e.time_start >= ?1 AND e.time_start < ?2");
			sqlQuery.addArg(SqliteDB.formatDate(date));
			sqlQuery.addArg(SqliteDB.formatDate(new Date(date.getTime() + (24 * 60 * 60 * 1000))));
		}

		//include only venues that will be displayed at this zoom level
		if (zoom != null)
		{
			// An empty or null min_zoom means 0 and max_zoom means 23. With zoom 15, min_zoom ''
			// and max_zoom 12, 0 <= 15 holds but 12 >= 15 fails, so the venue is hidden.
			sqlQuery.appendSql(" AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <=" + zoom + " AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >=" + zoom);
		}
		//show only points within LatLngBounds
		if (latLngBounds != null)
		{
			sqlQuery.appendSql(" AND v.gps_long >= " + latLngBounds.southwest.longitude + " AND v.gps_long <= " + latLngBounds.northeast.longitude + " AND v.gps_lat >= " + latLngBounds.southwest.latitude + " AND v.gps_lat <= " + latLngBounds.northeast.latitude);
		}

		if(SqliteDB.fieldExists("venue", "show_whatson"))
		{
			sqlQuery.appendSql(" AND v.show_whatson = 1");
		}

		return sqlQuery;
	}
	
	/**
	 * Generates a loader for all venues with the given category
	 * @param context The context to load for
	 * @param categoryRef The category's id, or -1 to load all
	 * @return The loader
	 */
	public static SqlCursorLoader venuesLoaderByCategory(final Context context, final long categoryRef)
	{
		SqlQuery qb = new SqlQuery();
		qb.appendSql("SELECT serial as _id FROM venue");
	

		// Just add category condition when all categories is not selected
		if (categoryRef != -1L)
		{
			SqliteDB db = Database.getDatabase();
			// The link table is used only when it exists and has rows; otherwise the single
			// venue_category_ref column decides the category.
			if (SqliteDB.tableExistsCached(db, "venue_venue_category_links") && db.countRows("venue_venue_category_links") > 0)
			{
				qb.appendSql(" JOIN venue_venue_category_links ON venue_venue_category_links.venue=venue.serial");
				qb.appendSql(" WHERE venue_venue_category_links.venue_category=?");
				qb.addArg(String.valueOf(categoryRef));
			}
			else
			{
				qb.appendSql(" WHERE venue_category_ref=?");
				qb.addArg(String.valueOf(categoryRef));
			}

		}
		else
		{
			// -1 means every top-level venue, with no category filter.
			qb.appendSql(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
		}

		// For whatson we only want venues that is visible on whatson
		if(SqliteDB.fieldExists("venue", "show_whatson"))
		{
			qb.appendSql(" AND show_whatson = 1");
		}

		qb.appendSql(" ORDER BY name");
		return new SqlCursorLoader(context, qb);
	}
	
	/**
	 * Generates a cursor with the given venues
	 * @param context The context to load for
	 * @param venueSerials The venue serials to load
	 * @return The loader
	 */
	public static SqlCursorLoader venuesLoaderBySerials(final Context context, final Set<Long> venueSerials)
	{
		SqlQuery qb = new SqlQuery();

		// A null or empty set gives "IN ()", which SQLite accepts and which matches no rows.
		qb.appendSql("SELECT serial as _id FROM venue" + " WHERE serial IN (" + (venueSerials == null ? "" : TextUtils.join(",", venueSerials)) + ")");
		qb.appendSql(" ORDER BY name");
		return new SqlCursorLoader(context, qb);
	}

}
