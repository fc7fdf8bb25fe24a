/*
 * Reads interest statuses for objects named by type and id, streams them, and writes them back.
 * `watchInterests` groups identifiers by type name and starts one coroutine per handled type
 * inside a `channelFlow`. Sessions are resolved in one batch: stored favorite values come from the
 * user database and favoritable flags come from the data database. Attendees, venues and entities
 * are resolved one at a time through `findInterest`. Both paths map a positive count to
 * `Interested`, a negative one to `Locked` and zero or none to `NotInterested`, unless the object
 * fails its favoritable checks, which gives `CannotBeInterested`.
 */
package com.pritelor.interests.feature.data

import android.content.Context
import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.util.runQuery
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.json.FavConfig
import com.selbero.azimov.model.userData.SyncFavorite
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.util.SqlQuery
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * Uses [FavoriteManager] and a provided [FavConfig] to load
 * and save Interest(s)
 *
 * */
class LegacyInterestsSource(
    private val context: Context,
    private val favoriteConfig: () -> FavConfig,
    private val favoriteManager: () -> FavoriteManager,
    private val appInfoProvider: AppInfoProvider
) : InterestsSource {
    override fun watchInterests(
        objectIdentifiers: List<ObjectIdentifier>
    ): Flow<Interest> = channelFlow {

        // Identifiers whose type is not one of the four handled names are dropped silently. The
        // four coroutines send concurrently, so results of different types may arrive interleaved.
        val byObjectType = objectIdentifiers.groupBy { it.objectType.type }

        launch {
            byObjectType["session"]?.let { sessions ->
                asSessionInterests(sessions).collect { send(it) }
            }
        }

        launch {
            byObjectType["attendee"]?.let { attendees ->
                asInterests(attendees).collect { send(it) }
            }
        }

        launch {
            byObjectType["venue"]?.let { venues ->
                asInterests(venues).collect { send(it) }
            }
        }

        launch {
            byObjectType["entity"]?.let { entities ->
                asInterests(entities).collect { send(it) }
            }
        }
    }

    /**
     * Each identifier needs its own lookup. Identifiers for which `findInterest` returns null are
     * left out of the flow.
     */
    private suspend fun asInterests(list: List<ObjectIdentifier>) = list
        .asFlow()
        .mapNotNull { findInterest(it) }

    private suspend fun asSessionInterests(
        objectIdentifiers: List<ObjectIdentifier>
    ) = flow {
        // if no sessions, no interests
        if (objectIdentifiers.isEmpty()) {
            return@flow
        }

        // if no user database, no interests
        val userDb = UserDataBase.getDatabase() ?: return@flow

        // if no data database, no interests
        val dataDb = Database.getDatabase()?.database ?: return@flow

        // Ids that do not parse as Long are skipped, because the list is pasted straight into an
        // IN clause. For example, ids "12", "x" and "40" become "12, 40".
        val serials = objectIdentifiers
            .mapNotNull { it.id.toLongOrNull() }
            .joinToString()

        // if no numeric serials, no interests
        if (serials.isEmpty()) {
            return@flow
        }

        // Maps each session serial to its stored `active` value. A serial missing from this map is
        // read later as `NotInterested`.
        val favs = mutableMapOf<Long, Int>()

        if (!userDb.isOpen) {
            return@flow
        }


        // Only rows for the current event code with a non-zero `active` are read, so serials
        // stored with zero never enter the map.
        val userQuery = SqlQuery.Builder().apply {
            setTable("EventFavorites")
            setColumns(arrayOf("serial", "active"))
            appendWhereArgs(
                "pid = ?",
                appInfoProvider.getAppInfo().eventCode
            )
            appendWhere(" AND ")
            appendWhere("active <> 0 ")
            appendWhere(" AND ")
            appendWhere("serial in (${serials})")
        }.build()

        // `use` closes the cursor even if reading a row throws.
        userDb.runQuery(userQuery).use { cursor ->

            while (cursor.moveToNext()) {
                val serial = cursor.getLong(0)
                val count = cursor.getInt(1)
                favs[serial] = count
            }
        }

        if (!dataDb.isOpen) {
            return@flow
        }

        val dataQuery = SqlQuery.Builder().apply {
            setTable("event")
            setColumns(arrayOf("serial", "favoritable", "details_display_type"))
            appendWhere("serial in (${serials})")
        }.build()

        // One interest is emitted per matching `event` row. Serials with no row in this table
        // produce nothing.
        dataDb.runQuery(dataQuery).use { cursor ->
            val objectType = ObjectType("session")
            val config = favoriteConfig()
            while (cursor.moveToNext()) {
                val serial = cursor.getLong(0)
                // Any value other than the string "0" counts as favoritable, including a null
                // column, because null is not equal to "0".
                val isFavoritable = cursor.getString(1) != "0"
                val isDetailsDisplayTypeFavoritable = config.isFavorite(
                    cursor.getString(2)
                )

                // For example, with favoritable "1", an accepted display type and a stored value
                // of -1, the result is `Locked`. With the same flags and no stored value, it is
                // `NotInterested`.
                val status = when {
                    isFavoritable && isDetailsDisplayTypeFavoritable -> {
                        when (val value = favs[serial]) {
                            null -> InterestStatus.NotInterested
                            in 1..Int.MAX_VALUE -> InterestStatus.Interested
                            in Int.MIN_VALUE..-1 -> InterestStatus.Locked
                            else -> InterestStatus.NotInterested
                        }
                    }
                    else -> InterestStatus.CannotBeInterested
                }
                // The identifier is rebuilt from the parsed serial, so a requested id of "012"
                // comes back as "12".
                val objectIdentifier = ObjectIdentifier(objectType, serial.toString())
                emit(Interest(objectIdentifier, status))
            }
        }
    }

    override suspend fun findInterest(
        identifier: ObjectIdentifier
    ): Interest? {
        // A null here makes `asInterests` drop this identifier.
        val dataObject = identifier.toDataObject() ?: return null

        val count = dataObject.userDataCount
        val isEnabled = dataObject.isEnabled()
        val config = favoriteConfig()

        val status = when {
            // The display type must be accepted by the config and the object must be enabled.
            // Failing either check gives `CannotBeInterested`, whatever the count.
            config.isFavorite(dataObject.detailsDisplayType) && isEnabled -> {
                when {
                    count < 0 -> InterestStatus.Locked
                    count > 0 -> InterestStatus.Interested
                    else -> InterestStatus.NotInterested
                }
            }
            else -> InterestStatus.CannotBeInterested
        }
        return Interest(objectIdentifier = identifier, status = status)
    }

    override suspend fun setInterest(
        interest: Interest
    ): Boolean {
        // False is returned only when the identifier resolves to no data object. Both other
        // branches report true without checking the write.
        return when (val dataObject = interest.objectIdentifier.toDataObject()) {
            null -> false
            is Event -> {
                // `Interested` is stored as 1. Every other status, `Locked` included, is stored as
                // 0.
                favoriteManager().addFavorite(
                    SyncFavorite(
                        Date(),
                        dataObject,
                        if (interest.status == InterestStatus.Interested) 1 else 0
                    ),
                    0,
                    null
                )
                true
            }
            else -> {
                // Other objects store Interested through onPause and any other status through
                // onPrepare, as the event branch stores 1 or 0.
                if (interest.status == InterestStatus.Interested) dataObject.onPause(context)
                else dataObject.onPrepare(context)
                true
            }
        }
    }
}
