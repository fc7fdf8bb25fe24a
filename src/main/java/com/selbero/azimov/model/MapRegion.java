/*
 * Static helpers for the map_region table: region queries, selecting the current region, deciding
 * between normal and deep map mode, and installing packaged overlays. Every query uses the shared
 * static projection. Callers of the SQL builders first call addDeepMapProjectionColumns, which
 * adds extra columns to that projection when deep maps are enabled. The chosen region's serial is
 * kept in preferences, and field lookups run a fresh single-row query each time. Overlay copying
 * uses an in-memory flag plus persisted preferences, so the copy runs once and never overlaps
 * itself.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.enums.MapMode;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.IOException;

import net.sqlcipher.SQLException;

public class MapRegion extends DataObject {

    
    /**
     * Column order here sets cursor indexes, and indexOfShortName maps short names back to them.
     * The serial is aliased to "_id".
     */
    public static final Projection projection = new Projection(
            "map_region.serial _id", 
            "map_region.name", 
            "map_region.tiles_url", 
            "map_region.gps_lat", 
            "map_region.gps_long", 
            "map_region.zoom_level", 
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
	    "map_region.subtitle",
	    "map_region.ocean_map");


    /**
     * Does the map_region table have an is_deep_map column
     *
     * @return true if the column exists
     */
    public static boolean hasDeepMapColumn() {
        SqliteDB db = Database.getDatabase();
        return SqliteDB.fieldExists(db, "map_region", "map_region.is_deep_map");
    }


    /**
     * Does the map_region table have a meridian map id column
     *
     * @return true if meridian map id column exists
     */
    public static boolean hasMeridianMapColumn() {
        SqliteDB db = Database.getDatabase();
        return SqliteDB.fieldExists(db, "map_region", "map_region.meridian_map_id");
    }



    /**
     * Process-local guard that blocks a second copy while one is in progress. The persisted
     * preferences below outlive the process.
     */
    private static boolean overlayFilesCopyRunning = false;

    private static boolean isOverlayFilesCopied() {
	// Defaults to false, so a fresh install copies the overlays.
	return Prefs.getDefault().getBoolean( "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false );
    }

    public static boolean isOverlayFilesCopying() {
	return Prefs.getDefault().getBoolean( "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING",	false);
    }


    /**
     * A failed query yields 0, and the cursor is closed before returning.
     */
    public static int getMapRegionCount() {
	Cursor c = getMapRegionsCursor();
	if (c == null) {
	    return 0;
	}
	int count = c.getCount();
	c.close();

	return count;
    }

    public static String getMapRegionTitle() {
	long id = getMapRegionSerial();
	String t = getMapRegionString(id, "name" );
	String s = getMapRegionString(id, "subtitle");
	if (!TextUtils.isEmpty(s)) {
	    // Joined with an en dash; for example, name "Harbour" and subtitle "North" give "Harbour –
	    // North". Each part costs a separate query.
	    t += " \u2013 " + s;
	}
	return t;
    }

    public static long getMapRegionSerial() {
	// A stored serial wins, even 0. Otherwise the first visible region in sort order is used, or
	// -1 when there is none.
	if ( Prefs.getDefault().contains("map_region_serial")) {
	    return Prefs.getDefault().getLong("map_region_serial", 0L );
	} else {
	    return getFirstMapRegionSerial();
	}
    }
    
    public static String getCurrentTilesUrl() {
        return MapRegion.getTilesUrl(getMapRegionSerial());
    }
    
    public static MapMode getMapMode() {
	// Deep map mode needs the global setting plus either is_deep_map equal to "1" or a meridian
	// map id on the current region.
	MapMode mode = MapMode.gmap;
        if (DeepMapSettings.getInstance().isDeepMapEnabled()) {
            
	    long mapregion_serial = MapRegion.getMapRegionSerial();

	    // deep map enabled flag
	    String deep_map = getMapRegionString(mapregion_serial, "map_region.is_deep_map");

	    // meridian map check
	    boolean meridian_map = false;
	    if (MapRegion.hasMeridianMapColumn()) {
		meridian_map = MapRegion.isMeridianMap(mapregion_serial);
	    }

	    // turn deep map on if flag true or meridian map
	    if ("1".equals(deep_map) || meridian_map) {
		mode = MapMode.deepMap;
	    }
        }

	return mode;
    }

    public static long getFirstMapRegionSerial() {
	// Stays -1 when the query fails or returns no rows.
	long id = -1;
     	Cursor c = getMapRegionsCursor();
	if (c != null) {
	    if (c.moveToFirst()) {
		int idx = projection.indexOfShortName("_id");
		id = c.getLong(idx);
	    }
	    c.close();
	}
	return id;
    }

    public static Cursor getMapRegionsCursor() {
	Cursor c = null;
	try {
	    SqlQuery query = buildMapRegionsQuery();
	    // Returns null on SQLException. Otherwise the caller owns the cursor and must close it.
	    c = Database.getDatabase().rawQuery(query.getSql());
	} catch (SQLException e) {
	    Log.info("MapRegion", "getMapRegionsCursor", e);
	}
	return c;
    }

    public static SqlQuery buildMapRegionsQuery() {
	SqlQuery query = new SqlQuery();
	// Must run before joinNames so the SELECT contains the deep map columns that
	// getMapRegionString and getMapMode read.
	addDeepMapProjectionColumns();
	query.appendSql("SELECT " + projection.joinNames() + " FROM map_region WHERE map_region.show_main_map"
		+ "=1 ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");

	return query;
    }

    public static boolean isCurrentOceanMap() {
	return isOceanMap(getMapRegionSerial());
    }
    
    /**
     * Adds the deep map columns to the projection when deep maps are enabled,
     * and the meridian map id column when meridian is available.
     */
    public static void addDeepMapProjectionColumns() {
       if (DeepMapSettings.getInstance().isDeepMapEnabled()) {
            
            // Changes the shared static projection, so it affects every later query from this
            // class.
            projection.add("map_region.is_deep_map");
            projection.add("map_region.deep_map_centre_id");
            
            if (DeepMapSettings.getInstance().isMeridianAvailable()) {
                projection.add("map_region.meridian_map_id");
            }
        }
    }



    
    
    
    private static void markOverlayFilesCopied() {
        // Set only after every asset has been handled without an IOException.
        Prefs.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }


    public String getTableName() {
        return "map_region";
    }

    @Override
    protected void loadData() {
	// All access goes through the static methods; calling this always throws.
	throw new AbstractMethodError();
    }

    public static Cursor getMapRegionCursor(long serial) {
	Cursor c = null;
	try {
	    SqlQuery query = buildMapRegionQuery(serial);
	    c = Database.getDatabase().runQuery(query);
	} catch (SQLException e) {
	    Log.info("MapRegion", "getMapRegionCursor", e);
	}
	return c;
    }

    public static String buildVenueMapRegionsSql(long venue_id) {
	addDeepMapProjectionColumns();
	return 
	    "SELECT "
	    +
	    projection.joinNames()
	    +
	    " FROM "
	    +
	    "map_region"
	    +
	    " JOIN " +
	    " venue_map_region_links ON venue_map_region_links.map_region = serial" +
	    " WHERE " +
	    "map_region.show_main_map"
	    +
	    "=1" 
	    +
	    " AND " + 
	    " venue_map_region_links.venue" +
	    " = " + 
	    venue_id;
    }

    public static SqlQuery buildMapRegionQuery(long serial) {
	SqlQuery query = new SqlQuery();
	addDeepMapProjectionColumns();
	// Only regions with show_main_map=1 match, so a hidden region's serial returns no row.
	query.appendSql("SELECT " + projection.joinNames() + " FROM map_region WHERE map_region.show_main_map"
        + "=1 AND serial="+serial);
	return query;
    }

    public static long getMapRegionSerialFromVenueSerial(long venue_id) {
	long id = -1;
	SqliteDB db = Database.getDatabase();
	if (db != null) {
	    Cursor vmr_query = null;
	    try {
		vmr_query = db.rawQuery("SELECT map_region FROM venue_map_region_links WHERE venue=" + venue_id);
		// Only the first linked region is used. The result is -1 when there is no link, no
		// database, or an error.
		if (vmr_query != null && vmr_query.moveToFirst()) {
		    id = vmr_query.getLong(0);
		}
	    } catch (SQLException e) {
		Log.info("MapRegion", "getMapRegionSerialFromVenueSerial", e);
	    } finally {
		DatabaseUtil.closeQuietly(vmr_query);
	    }
	}
	return id;
    }

    public static String getTilesUrl(long serial) {
	return getMapRegionString(serial, "tiles_url");
    }

    public static String getTilesUrlForVenue(long venue_id) {
	// A venue with no link passes -1, which matches no row, so the result is null.
	return getTilesUrl(getMapRegionSerialFromVenueSerial(venue_id));
    }

    public static boolean isOceanMap(long serial) {
	return "1".equals(getMapRegionString(serial, "map_region.ocean_map"));
    }

    public static SqlCursorLoader createMapRegionLoader(Context context) {
	SqlQuery query = buildMapRegionsQuery();
	return new SqlCursorLoader(context, query);
    }
    
    /**
     * Returns true if the map region has a meridian map id.
     *
     * @param serial The map's id.
     * @return True if the meridian map id is longer than one character.
     */
    public static boolean isMeridianMap(long serial) {
        Cursor mapRegionCursor = getMapRegionCursor(serial);
        String meridianMapId = null;
        if (mapRegionCursor != null) {
            if (mapRegionCursor.moveToFirst()) {
                // The lookup gives -1 when the projection lacks the column, which happens when
                // meridian is unavailable.
                int meridianMapCol = mapRegionCursor.getColumnIndex("map_region.meridian_map_id");
                if (meridianMapCol >= 0) {
                    meridianMapId = mapRegionCursor.getString(meridianMapCol);
                }
            }
            mapRegionCursor.close();
        }
        // An id must be longer than one character, so a single-character value such as "0" counts
        // as no meridian map.
        return meridianMapId != null && meridianMapId.length()>1;
    }

    public static void setMapRegionSerial(long serial) {
	Prefs.getDefault().putLong("map_region_serial", serial );
    }

    public static String getOverlayUrlFromPackagedMapName(String copyfile) {
	String url = null;
	Cursor c = null;
	try {
	    SqlQuery query = new SqlQuery();
	    // escape quotes so the name stays inside the LIKE literal
	    String escaped = copyfile != null ? copyfile.replace("'", "''") : null;
	    query.appendSql( "SELECT tiles_url"
		+ " FROM map_region"
		+ " WHERE tiles_url LIKE '%" + escaped + ".%'" );

	    c = Database.getDatabase().runQuery(query);
	    if (c.moveToFirst()) {
		url = c.getString(0);
	    }
	} catch (SQLException e) {
	    Log.info("MapRegion", "getOverlayUrlFromPackagedMapName", e);
	} finally {
	    if (c != null) {
		c.close();		
	    }
	}
	return url;
    }
    
    public static String getMapRegionString(long serial, String field) {
	String s = null;
	addDeepMapProjectionColumns();
	// A field missing from the projection returns null without any query. Both short names like
	// "name" and full names like "map_region.ocean_map" are looked up here.
	int idx = projection.indexOfShortName(field);
	if (idx > -1) {
	    Cursor c = null;
	    try {
		SqlQuery query = buildMapRegionQuery(serial);
		c = Database.getDatabase().runQuery(query);
		if (c.moveToFirst()) {
		    idx = projection.indexOfShortName(field);
		    s = c.getString( idx );
		}
	    }  catch (SQLException e) {
		Log.info("MapRegion", "getMapRegionString", e);
	    } finally {
		if (c != null) {
		    c.close();		
		}
	    }
	}
        return s;
    }

    public static void copyOverlaysToDevice(Context context) {
        // overlays need OpenGL ES 2 support
        if (!Util.supportsOpenGlEs2(context)) {
            return;
        }


        // The in-memory running flag stops a second run from starting mid-copy. The copied flag
        // makes the copy happen only once.
        if (CONFIG.mapsUsePackaged() && !isOverlayFilesCopied() && !overlayFilesCopyRunning) {
            // Both flags are set before any work and cleared in finally, so a failure doesn't
            // leave copying stuck on.
            overlayFilesCopyRunning = true;
            setOverlayFilesCopying(true);

	    AssetManager assets = context.getAssets();
	    try {
		String[] overlays = assets.list("overlays");
		for (String overlayName : overlays) {
		    String copyfile = overlayName;
		    // Asset names map to region names by removing ".mp3"; for example, "reef.mp3" becomes
		    // "reef", which is then matched against tiles_url.
		    copyfile = copyfile.replace(".mp3", "");

		    String url = getOverlayUrlFromPackagedMapName( copyfile );

		    if (!TextUtils.isEmpty(url)) {
			MapTileDownloader.unzipOverlay(
			    context,
			    assets.open("overlays/" + overlayName),
			    0L,
			    null,
			    url);

			// Each installed overlay posts a refresh event for its URL so the map can redraw.
			BusProvider.getBus().post(new Places_F.OnMapRefresh(url));
		    }
		}
		markOverlayFilesCopied();
            } catch (IOException e) {
                Log.info("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
            } finally {
                setOverlayFilesCopying(false);
                overlayFilesCopyRunning = false;
            }
        }
        // Runs independently of the copy above, requesting a download of every visible region's
        // tiles URL.
        if (CONFIG.mapsDownloadAllOverlays()) {
            Cursor c = getMapRegionsCursor();

            if (c != null) {
                while (c.moveToNext()) {
                    String url = c.getString(c.getColumnIndex("map_region.tiles_url"));
                    MapTileDownloader.download(context, url, null);
                }
                c.close();
            }
        }
    }

    public static boolean isMapRegionPackaged(Context context, String overlayUrl) {
        boolean packaged = false;
        if (null != overlayUrl) {
            AssetManager assets = context.getAssets();

	    String[] overlays;
	    try {
		overlays = assets.list("overlays");
		for (String overlayName : overlays) {
		    String copyfile = overlayName;
		    copyfile = copyfile.replace(".mp3", "");
    
		    String url = getOverlayUrlFromPackagedMapName( copyfile );
    
		    // True if any packaged asset resolves, by the same name-to-URL rule as
		    // copyOverlaysToDevice, to exactly this URL.
		    if (!TextUtils.isEmpty(url) && url.equals(overlayUrl)) {
			packaged = true;
		    }
		}
	    } catch (IOException e) {
		Log.info("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
	    }
        }
        return packaged;
    }


    private static void setOverlayFilesCopying(boolean copying) {
	Prefs.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", copying);
    }

}
