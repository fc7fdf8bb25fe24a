/*
 * Loads venues from the shared Database and marks which ones the user has favorited, wrapping each
 * lookup in an RxJava Single whose expected failures arrive as Error result values rather than
 * error signals. getVenuesForMapRegion drives the main path: it queries the venues linked to a map
 * region and reads their favorites from the UserData database. When
 * CONFIG.venueFallthroughToEventType() is on, it also maps venues to their event types and lets
 * those event types' favorite state override the venue's own. The result is copied into
 * VenueObject values with isFavorite set.
 */
package com.pritelor.deepmaps.data.venue

import android.database.Cursor
import android.database.SQLException

import com.pritelor.config.CONFIG
import com.pritelor.deepmaps.domain.MapRegionDTO
import com.pritelor.deepmaps.domain.VenueDTO
import com.pritelor.deepmaps.domain.VenueSerialDTO
import com.pritelor.deepmaps.domain.navigation.VenueListResultDTO
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.util.SqlQuery

import io.reactivex.Single

class DefaultVenueRepository: VenueRepository {

    /**
     * Resolves the venue by its original serial key, treating a Venue.serialByKey result of -1 as
     * not found and emitting that case as a VenueResult.Error value through onSuccess.
     */
    override fun getVenue(venueDTO: VenueDTO): Single<VenueResult> {
        return Single.create<VenueResult> {
            val serial = Venue.serialByKey(venueDTO.originalSerial)

            if (serial != -1L) {
                val venue = Venue(serial)
                venue.name()

                it.onSuccess(VenueResult.Success(venue))
            } else {
                it.onSuccess(VenueResult.Error(IllegalArgumentException("A venue does not exist with the given original_serial")))
            }
        }
    }

    /**
     * Builds the Venue directly from the internal serial and counts it as valid only when
     * originalSerial is non-null; otherwise a VenueResult.Error is emitted as a successful value.
     */
    override fun getVenueFromSerial(venueSerialDTO: VenueSerialDTO): Single<VenueResult> {
        return Single.create<VenueResult> {
            val venue = Venue(venueSerialDTO.serial)

            if (venue.originalSerial != null) {
                it.onSuccess(VenueResult.Success(venue))
            }
            else {
                it.onSuccess(
                    VenueResult.Error(
                        IllegalArgumentException(
                            "A valid venue does not exist with the given serial"
                        )
                    )
                )
            }
        }
    }

    override fun getVenuesForMapRegion(mapRegionDTO: MapRegionDTO): Single<VenueListResultDTO> {
        // Only SQLException is caught and turned into VenueListResultDTO.Error; any other
        // exception thrown inside create goes to the Single's error path.
        return Single.create<VenueListResultDTO> { single ->
            try {
                val venues = queryVenuesForMapRegion(mapRegionDTO)
                // Holds the ids of venues favorited directly in VenueFavorites, made mutable so
                // the event-type pass can add and remove entries.
                val favorites = getFavoriteVenues(venues).toMutableSet()

                if (CONFIG.venueFallthroughToEventType()) {
                    val venuesMap = getEventTypeForVenues(venues)

                    // This map is keyed by venue id and holds the favorite state of that venue's
                    // event type, so venues with no event type are absent and keep their own
                    // state. Example: venues 5 and 7, VenueFavorites holds 5, event type 12 refers
                    // to 5 and 13 to 7, and IndexFavorites holds 13; this map is {5:false,
                    // 7:true}, so favorites ends as {7}.
                    val eventTypes = getFavoriteVenuesForEventTypes(venuesMap)

                    // The favorite state of a venue's event type overrides the venue's own
                    favorites.removeAll(eventTypes.asSequence().filter { !it.value }.map {
                        it.key
                    })

                    favorites.addAll(eventTypes.asSequence().filter { it.value }.map {
                        it.key
                    })
                }

                // Every queried venue is kept; only isFavorite changes, set by whether its id is
                // in the final favorites set.
                val venuesDTO = venues.map { it.copy(isFavorite = favorites.contains(it.id))}

                single.onSuccess(VenueListResultDTO.Success(venuesDTO))
            } catch (e: SQLException) {
                single.onSuccess(VenueListResultDTO.Error(e))
            }
        }
    }

    /**
     * Returns the venues linked to the region, ordered by name, or an empty list when no database
     * or cursor is available.
     */
    private fun queryVenuesForMapRegion(mapRegion: MapRegionDTO): List<VenueObject> {
        val columns = arrayOf("venue.serial as _id", "venue.original_serial", "venue.name", "venue.subtitle", "venue.picture_url")
        val builder = SqlQuery.Builder()
        builder.setTable("venue LEFT JOIN venue_map_region_links ON venue.serial = venue_map_region_links.venue")
        builder.setColumns(columns)
        builder.appendWhere("venue_map_region_links.map_region = ${mapRegion.id}")
        builder.setOrderBy("venue.name")
        val query = builder.build()

        val database = Database.getDatabase() ?: return emptyList()
        val cursor: Cursor = database.runQuery(query) ?: return emptyList()

        val venues = mutableListOf<VenueObject>()

        // Cursor indices come from each column's position in the projection array, so the array
        // and these lookups must stay in step; here serial is 0 and picture_url is 4.
        val serialIndex = columns.indexOf("venue.serial as _id")
        val originalSerialIndex = columns.indexOf("venue.original_serial")
        val nameIndex = columns.indexOf("venue.name")
        val subtitleIndex = columns.indexOf("venue.subtitle")
        val imageUrlIndex = columns.indexOf("venue.picture_url")

        cursor.use {
            while (it.moveToNext()) {
                val serial = it.getInt(serialIndex).toString()
                // Rows without an original serial are skipped entirely, since VenueObject requires
                // a non-null originalSerial.
                val venueOriginalSerial = if (!it.isNull(originalSerialIndex)) it.getString(originalSerialIndex) else continue
                // A missing name or subtitle becomes an empty string, while a missing picture URL
                // stays null to match the nullable imageUrl.
                val venueName = if (!it.isNull(nameIndex)) it.getString(nameIndex) else ""
                val venueSubtitle = if (!it.isNull(subtitleIndex)) it.getString(subtitleIndex) else ""
                val venueImageUrl = if (!it.isNull(imageUrlIndex)) it.getString(imageUrlIndex) else null
                venues.add(VenueObject(serial, venueOriginalSerial, venueName, venueSubtitle, venueImageUrl, false))
            }
        }

        return venues
    }

    /**
     * Maps each event type serial to the venue id it references, limited to the given venues
     * through a comma-joined IN list of their ids; returns an empty map when no database or cursor
     * is available.
     */
    private fun getEventTypeForVenues(venues: List<VenueObject>) : Map<String, String>{
        val eventTypesColumns = arrayOf("event_type.serial as _id", "venue_ref")

        val builder = SqlQuery.Builder()
        builder.setTable("event_type")
        builder.setColumns(eventTypesColumns)
        builder.appendWhere("venue_ref IN (${venues.asSequence().map { it.id }.joinToString(separator =",")})")
        val query = builder.build()

        val database = Database.getDatabase()
        if (database != null) {
            val cursor: Cursor? = database.runQuery(query)

            if (cursor != null) {
                val eventTypesSerialIndex = eventTypesColumns.indexOf("event_type.serial as _id")
                val eventTypesVenueRefIndex = eventTypesColumns.indexOf("venue_ref")
                val list = mutableMapOf<String, String>()
                cursor.use {
                    while (it.moveToNext()) {
                        val eventTypesSerial = it.getInt(eventTypesSerialIndex).toString()
                        val venueRef = it.getString(eventTypesVenueRefIndex)

                        list.put(eventTypesSerial, venueRef)
                    }
                }

                return list
            }
        }

        return emptyMap()
    }

    /**
     * Inverts the event type map into a map from venue id to whether that venue's event type has
     * an active row in IndexFavorites.
     */
    private fun getFavoriteVenuesForEventTypes(eventTypesVenues: Map<String, String>) : Map<String, Boolean>{
        val favoritesColumns = arrayOf("serial")
        val favoritesBuilder = SqlQuery.Builder()

        favoritesBuilder.setTable("IndexFavorites")
        favoritesBuilder.setColumns(favoritesColumns)
        favoritesBuilder.appendWhere("active>=1 AND serial IN (${eventTypesVenues.asSequence().map { it.key }.joinToString(separator =",")})")
        val query = favoritesBuilder.build()
        val db = UserData.getInstance().database
        val cursor = db.rawQuery(query.sql, null)

        val list = mutableListOf<String>()
        if (cursor != null) {
            val serialIndex = favoritesColumns.indexOf("serial")
            cursor.use {
                while (it.moveToNext()) {
                    val serial = it.getInt(serialIndex).toString()

                    list.add(serial)
                }
            }
        }

        // When several event types reference the same venue, toMap keeps the last pair, so that
        // event type decides the venue's state.
        return eventTypesVenues.asSequence().map { Pair(it.value, list.contains(it.key)) }.toMap()
    }

    /**
     * Returns the ids of the given venues that have an active (active >= 1) entry in
     * VenueFavorites, or an empty list when rawQuery yields no cursor.
     */
    private fun getFavoriteVenues(venuesDTO: List<VenueObject>) : List<String>{
        val favoritesColumns = arrayOf("serial")
        val favoritesBuilder = SqlQuery.Builder()

        favoritesBuilder.setTable("VenueFavorites")
        favoritesBuilder.setColumns(favoritesColumns)
        favoritesBuilder.appendWhere("active>=1 AND serial IN (${venuesDTO.asSequence().map { it.id }.joinToString(separator =",")})")
        val query = favoritesBuilder.build()
        val db = UserData.getInstance().database
        val cursor = db.rawQuery(query.sql, null)

        if (cursor != null) {
            val serialIndex = favoritesColumns.indexOf("serial")
            val list = mutableListOf<String>()
            cursor.use {
                while (it.moveToNext()) {
                    val serial = it.getInt(serialIndex).toString()

                    list.add(serial)
                }
            }

            return list
        }

        return emptyList()
    }
}
