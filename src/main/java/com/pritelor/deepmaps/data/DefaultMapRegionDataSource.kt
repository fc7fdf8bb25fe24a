/*
 * Reads a map region's tile address and center ids from a database cursor and emits them as a
 * MapRegion through a Single. Only the first cursor row is read. If there is no row or no tile
 * address, the Single ends with an IllegalArgumentException. The use block closes the cursor on
 * both paths.
 */
package com.pritelor.deepmaps.data

import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.onErrorIfNotDisposed
import com.selbero.azimov.util.Log
import io.reactivex.Single
import io.reactivex.exceptions.UndeliverableException

internal class DefaultMapRegionDataSource : MapRegionDataSource {

    override fun getMapRegion(mapRegion: MapRegionDTO): Single<com.pritelor.deepmaps.data.MapRegion> =
        Single.create { source ->
            com.selbero.azimov.model.MapRegion.getMapRegionCursor(mapRegion.id)
                .use { cursor ->
                    val centerIds = mutableListOf<String>()
                    // tilesUrl decides between success and error. The center ids are collected as
                    // a side effect of reading the same row.
                    val tilesUrl = if (cursor.moveToNext()) {
                        // A null cell becomes an empty string, which split turns into a
                        // one-element list holding "". For example, "a,b" becomes [a, b].
                        cursor.getColumnIndex("deep_map_centre_id")
                            .takeIf { it > 0 }
                            ?.let { if (!cursor.isNull(it)) cursor.getString(it) else "" }
                            ?.let { centerIds += it.split(",") }
                        // The value of this last expression becomes tilesUrl. If the column index
                        // check fails, the result is null and the error path is taken.
                        cursor.getColumnIndex("tiles_url")
                            .takeIf { it > 0 }
                            ?.let { cursor.getString(it) }
                    } else null
                    if (tilesUrl != null) {
                        try {
                            // If emitting the result raises UndeliverableException, it is caught
                            // and only logged, so it does not propagate out of the cursor block.
                            source.onSuccess(
                                MapRegion(
                                    mapRegion.id,
                                    tilesUrl,
                                    centerIds
                                )
                            )
                        } catch (e: UndeliverableException) {
                            Log.info(
                                "DefaultMapRegionDataSource",
                                "Exception thrown after source disposed: ${e.message}"
                            )
                        }
                    } else source.onErrorIfNotDisposed(
                        IllegalArgumentException("No MapRegion found with given arguments")
                    )
                }
        }

}
