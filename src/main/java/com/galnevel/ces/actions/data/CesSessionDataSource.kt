/*
 * Reads event rows with their web link and state image URL from the SQLCipher database and maps
 * them to state and weblink action models. The list flows re-run the query whenever the database
 * observable emits. The single lookups query the current database once. Both paths share
 * buildQuery, readSession and the cursor sequence, and both throw SQLiteException when the
 * database is closed.
 */
package com.galnevel.ces.actions.data

import android.database.Cursor
import android.database.sqlite.SQLiteException

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.schedule.domain.sessionType
import com.selbero.azimov.model.Database
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.SqlQuery

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable

import net.sqlcipher.database.SQLiteDatabase

class CesSessionDataSource {

    // Emits the database on subscription and again after every database update.
    private val databaseObservableLazy = lazy {
        Observable.create<SQLiteDatabase> { emitter ->
            val listener = object : Model.OnDatabaseUpdateCompleteListener {
                override fun onDatabaseUpdateComplete() {
                    Database.getDatabase()?.database?.let { emitter.onNext(it) }
                }
            }
            Model.addUpdateListener(listener)
            // Removes the listener when the subscriber disposes, so each subscription keeps its
            // own listener only while it is subscribed.
            emitter.setCancellable { Model.removeUpdateListener(listener) }
            Database.getDatabase()?.database?.let { emitter.onNext(it) }
        }
    }
    private val databaseObservable by databaseObservableLazy

    private val allSessionsFlowable: Flowable<List<CesSession>>
        get() = databaseObservable.toFlowable(BackpressureStrategy.LATEST).map {

            // Throwing here ends the whole stream with an error, so no later database updates
            // reach that subscriber.
            if (!it.isOpen) throw SQLiteException("Database is closed")

            // A null identifier adds no WHERE clause, so every event row is read.
            val query = buildQuery(null)

            it.runQuery(query).use { cursor ->
                cursor.iterateCursor()
                        .map { readSession(it) }
                        .toList()
            }
        }

    private fun buildQuery(objectIdentifier: ObjectIdentifier?): SqlQuery {
        val builder = SqlQuery.Builder()
                .setTable(EventTable.EventTable)
                .setColumns(EventTable.AllLinks.columns)
        objectIdentifier?.let {
            // Restricts the query to rows whose event.serial equals the identifier's id.
            builder.appendWhere(String.format("%s.serial = %s", EventTable.EventTable, it.id))
        }
        return builder.build()
    }

    /**
     * Only sessions with a non-blank stateImageUrl become state actions, so a value such as "  "
     * is dropped.
     */
    val stateActions: Flowable<List<StateActionModel>>
        get() = allSessionsFlowable.map { sessions ->
            sessions
                    .filter { !it.stateImageUrl.isNullOrBlank() }
                    .map { toStateAction(it) }
        }

    val webLinkActions: Flowable<List<WebLinkActionModel>>
        get() = allSessionsFlowable.map { sessions ->
            sessions
                    .filter { !it.webLink.isNullOrBlank() }
                    .map { toWebLinkAction(it) }
        }

    /**
     * Maps the session even when its stateImageUrl is blank. Returns null when no row matches or
     * no database is available.
     */
    fun getStateAction(objectIdentifier: ObjectIdentifier): StateActionModel? {
        val session = findSession(objectIdentifier)
        return session?.let { toStateAction(it) }
    }

    fun getWebLinkAction(objectIdentifier: ObjectIdentifier): WebLinkActionModel? {
        val session = findSession(objectIdentifier)
        return session?.let { toWebLinkAction(it) }
    }

    private fun Cursor.iterateCursor(): Sequence<Cursor> {
        // Yields the same cursor object each time, moved to the next row. Each row must therefore
        // be read before the sequence advances, and the lazy map does that.
        return generateSequence { if (moveToNext()) this else null }
    }

    /**
     * Column positions follow EventTable.AllLinks: 0 is the serial, 1 the web link and 2 the state
     * image URL.
     */
    private fun readSession(cursor: Cursor): CesSession {
        return CesSession(
                objectIdentifier = ObjectIdentifier(sessionType, cursor.getString(0)),
                webLink = cursor.getString(1),
                stateImageUrl = cursor.getString(2))
    }

    private fun findSession(objectIdentifier: ObjectIdentifier): CesSession? {
        Database.getDatabase()?.database?.let {
            if (!it.isOpen) throw SQLiteException("Database is closed")
            val query = buildQuery(objectIdentifier)

            // use closes the cursor even though the block returns from findSession directly.
            it.runQuery(query).use { cursor ->
                return cursor.iterateCursor()
                        .map { readSession(it) }
                        .toList()
                        .firstOrNull()
            }
        }
        return null
    }

    private fun toStateAction(session: CesSession): StateActionModel {
        return StateActionModel(session.objectIdentifier, session.stateImageUrl)
    }

    private fun toWebLinkAction(session: CesSession): WebLinkActionModel {
        return WebLinkActionModel(session.objectIdentifier, session.webLink)
    }
}
