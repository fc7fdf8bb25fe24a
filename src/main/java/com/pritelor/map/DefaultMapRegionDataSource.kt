/*
 * Loads one map region row by serial and turns it into a MapRegion emitted through an RxJava
 * Single. The shared projection lists the fixed columns and gains the optional deep-map and
 * meridian columns once the table is found to have them. The same projection then gives the
 * indexes used to read the cursor, so the SELECT list and the reads stay in step. The query runs
 * when the Single is subscribed, and a missing row or a failed query both end as an
 * IllegalArgumentException.
 */
package com.pritelor.map

import android.database.Cursor
import android.database.SQLException
import com.selbero.azimov.model.Database
import com.selbero.azimov.util.Projection
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.SqliteDB
import io.reactivex.Single

class DefaultMapRegionDataSource : MapRegionDataSource {

    /**
     * Column order here fixes the cursor indexes; the first column is aliased to _id, and any
     * optional columns are added after these twelve.
     */
    val projection = Projection(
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
        "map_region.ocean_map"
    )

    /**
     * Returns an open cursor over rows with this serial that are shown on the main map, or null
     * when there is no database or the query throws SQLException; the caller must close it.
     */
    private fun queryRegionCursor(serial: Long): Cursor? {
        var cursor: Cursor? = null
        // Locking stops two threads from both finding a column missing and adding it twice;
        // fieldExists is only asked while a column is still absent from the projection.
        synchronized(projection) {
            if (projection.indexOfShortName("map_region.is_deep_map") < 0 && SqliteDB.fieldExists("map_region", "is_deep_map")) {
                projection.add("map_region.is_deep_map")
            }
            if (projection.indexOfShortName("map_region.deep_map_centre_id") < 0 && SqliteDB.fieldExists("map_region", "deep_map_centre_id")) {
                projection.add("map_region.deep_map_centre_id")
            }
            if (projection.indexOfShortName("map_region.meridian_map_id") < 0 && SqliteDB.fieldExists("map_region", "meridian_map_id")) {
                projection.add("map_region.meridian_map_id")
            }
        }

        // Because of show_main_map=1, a hidden region fails with the same not-found error as a
        // serial that does not exist.
        val query = SqlQuery().apply {
            appendSql(
                "SELECT " +
                        projection.joinNames() +
                        " FROM map_region WHERE map_region.show_main_map=1 AND serial=" + serial
            )
        }

        try {
            cursor = Database.getDatabase()?.runQuery(query)
        } catch (e: SQLException) {
            // suppress
        }
        return cursor
    }

    override fun getMapRegionForSerial(serial: Long): Single<MapRegion> {

        return Single.create { emitter ->
            var regionToReturn: MapRegion? = null

            val cursor = queryRegionCursor(serial)
            // use closes the cursor even if reading throws; only the first row is read.
            cursor?.use {
                if (it.moveToNext()) {
                    // Optional columns are read only when the projection holds them; on an older
                    // table without is_deep_map, isDeepMap is false and the two ids are null.
                    val isDeepMapIndex = projection.indexOfShortName("map_region.is_deep_map")
                    val isDeepMap = isDeepMapIndex >= 0 && SqliteDB.readInt(it, isDeepMapIndex) == 1
                    val centreIdIndex = projection.indexOfShortName("map_region.deep_map_centre_id")
                    val centreId =
                        if (centreIdIndex >= 0)
                            SqliteDB.getStringOrDefault(it, centreIdIndex, null)
                        else null
                    val meridianMapIdIndex =
                        projection.indexOfShortName("map_region.meridian_map_id")
                    val meridianMapId =
                        if (meridianMapIdIndex >= 0)
                            SqliteDB.getStringOrDefault(it, meridianMapIdIndex, null)
                        else null

                    // Arguments follow the MapRegion constructor order; serial comes from the
                    // request, and each flag is true only for the stored value 1.
                    regionToReturn = MapRegion(
                        serial,
                        SqliteDB.getStringOrDefault(it, projection.indexOfShortName("map_region.name"), null),
                        SqliteDB.getStringOrDefault(it, projection.indexOfShortName("map_region.tiles_url"), null),
                        SqliteDB.getDouble(it, projection.indexOfShortName("map_region.gps_lat")),
                        SqliteDB.getDouble(it, projection.indexOfShortName("map_region.gps_long")),
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.zoom_level")),
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.show_main_map")) == 1,
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.min_zoom")),
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.max_zoom")),
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.sort_order")),
                        SqliteDB.getStringOrDefault(it, projection.indexOfShortName("map_region.subtitle"), null),
                        SqliteDB.readInt(it, projection.indexOfShortName("map_region.ocean_map")) == 1,
                        isDeepMap,
                        centreId,
                        meridianMapId)
                }
            }
            // The error is skipped when the subscriber has already disposed.
            regionToReturn?.let {
                emitter.onSuccess(regionToReturn!!)
            } ?: run {
                if (!emitter.isDisposed) {
                    emitter.onError(
                        IllegalArgumentException("No map region exists for given serial")
                    )
                }
            }
        }
    }
}
