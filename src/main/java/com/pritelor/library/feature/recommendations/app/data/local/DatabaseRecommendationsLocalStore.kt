/*
 * Keeps recommendations in an SQLCipher table named recommendations and serves them back as RxJava
 * streams. The database handle arrives asynchronously from the constructor's observable and is
 * held in a volatile field. Until it arrives, or while it is closed, reads emit nothing and writes
 * do nothing, but both still complete. Saving collects the incoming stream into a list, deletes
 * the rows matching the same source and object-type filter, then writes the list in one
 * transaction. Reading builds its filter with the same buildWhereClause, so a save and a later
 * read with equal arguments cover the same rows.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import android.content.ContentValues
import com.pritelor.core.util.closeQuietly
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.util.cursorToSequence
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class DatabaseRecommendationsLocalStore(
    private val databaseObservable: Observable<SQLiteDatabase>
) : RecommendationsLocalStore {

    // Private members

    @Volatile
    private var database: SQLiteDatabase? = null

    /**
     * The handle is written on an io thread by this subscription and read from whichever thread
     * runs the create blocks, which is why the field is volatile; each later emission of the
     * observable replaces it.
     */
    init {
        databaseObservable.subscribeOn(Schedulers.io()).subscribe {
            database = it
        }
    }

    /**
     * Selects the columns in RecommendationTable order, sorted by rowid, and filters with the same
     * clause that clearRecommendations deletes with.
     */
    private fun buildSqlQuery(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): SqlQuery {
        val queryBuilder = SqlQuery.Builder().apply {
            setTable("recommendations")
            setColumns(RecommendationTable.columns)
            setOrderBy("rowid")
        }

        buildWhereClause(source, objectTypes)?.let { (whereClause, whereArgs) ->
            queryBuilder.appendWhereArgs(whereClause, *whereArgs)
        }

        return queryBuilder.build()
    }

    /**
     * The clause and its positional arguments are built together, so the ? marks and the args stay
     * in the same order. Example: source "s" with types (book, no subtype) and (audio, "pod")
     * gives "source = ? AND ((object_type = ?) OR (object_type = ? AND object_subtype = ?))" with
     * args [s, book, audio, pod]. A blank source and an empty type list give an empty clause and
     * no args.
     */
    private fun buildWhereClause(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Pair<String, Array<String>> {


        val whereArgs = mutableListOf<String>()
        var where = ""

        // Check if we must filter by source
        if (!source.isNullOrBlank()) {
            whereArgs.add(source)
            where = "source = ?"
        }

        // Check if we must filter by type
        if (objectTypes.isNotEmpty()) {
            if (where.isNotEmpty()) {
                where += " AND "
            }

            where += "("

            // Each type becomes its own parenthesised group joined by OR, and the outer group
            // opened above is closed after the last index.
            objectTypes.forEachIndexed { index, objectType ->
                if (index > 0) {
                    where += " OR "
                }

                where += "(object_type = ?"
                whereArgs.add(objectType.type)

                // Filter by the subtype if we have one
                objectType.subtype?.let {
                    // A null or blank subtype matches every subtype of that type.
                    if (it.isNotBlank()) {
                        where += " AND object_subtype = ?"
                        whereArgs.add(it)
                    }
                }
                where += ")"

                // Add a closing parenthesis if this is the last item
                if (index == objectTypes.size - 1) {
                    where += ")"
                }
            }
        }

        return where to whereArgs.toTypedArray()
    }

    private fun toContentValues(
        recommendation: Recommendation,
        source: String
    ): ContentValues {
        return ContentValues().apply {
            put("source", source)
            put("object_id", recommendation.objectId)
            put("object_type", recommendation.objectType.type)
            // The subtype column is NOT NULL, so a missing subtype is stored as the type itself,
            // and reads then return the type as the subtype.
            put("object_subtype", recommendation.objectType.subtype ?: recommendation.objectType.type)
            put("recommendation_type", recommendation.recommendationType)
            put("phrase", recommendation.recommendationPhrase)
            put("recommendation_ids", recommendation.recommendationIds.joinToString(",") )
        }
    }

    private fun toRecommendation(
        cursor: Cursor
    ): Recommendation {
        // Column indexes follow RecommendationTable.columns; index 0, the source, is not read.
        val objectId = cursor.getString(1)
        val objectType = cursor.getString(2)
        val objectSubtype = cursor.getString(3)
        val recommendationType = cursor.getString(4)
        val phrase = cursor.getString(5)
        // Ids are stored comma-joined. A null or empty column reads as an empty list.
        val recommendationIds = cursor.getString(6)?.takeIf { it.isNotEmpty() }?.split(",") ?: emptyList()

        return Recommendation(
            objectId = objectId,
            objectType = RecommendationObjectType(
                type = objectType,
                subtype = objectSubtype
            ),
            recommendationType = recommendationType,
            recommendationPhrase = phrase,
            recommendationIds = recommendationIds
        )
    }

    /**
     * Deletes the rows that buildWhereClause selects for these arguments; nothing is deleted when
     * the database is missing or closed, and the Completable completes either way.
     */
    fun clearRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Completable {
        return Completable.create { emitter ->
            database?.let {
                if (it.isOpen) {
                    // Delete any old recommendations
                    val (deleteClause, itemsToDelete) = buildWhereClause(source, objectTypes)
                    it.delete(
                        "recommendations",
                        deleteClause,
                        itemsToDelete
                    )
                }
            }

            emitter.onComplete()
        }
    }

    /**
     * Runs clearRecommendations first, then writes each item with replace inside one transaction;
     * replace overwrites any row sharing the source, object_id and object_type key. The whole list
     * is emitted once, before the commit is marked, and an SQLiteException is logged and the
     * stream still ends with onComplete, not onError.
     */
    fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: List<Recommendation>
    ): Observable<List<Recommendation>> {
        // Function to save the recommendations
        val saveRecos: Observable<List<Recommendation>> = Observable.create { emitter ->
            database?.let {
                if (it.isOpen) {
                    it.beginTransaction()

                    try {
                        recommendations.map { recommendation ->
                            toContentValues(recommendation, source)
                        }.forEach { contentValues ->
                            it.replace(
                                "recommendations",
                                null,
                                contentValues
                            )
                        }

                        emitter.onNext(recommendations)

                        it.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Log.verbose(
                            it.toString(),
                            "SQLException:  " + e.message
                        )
                    } finally {
                        it.endTransaction()
                    }
                }
            }

            emitter.onComplete()
        }

        // Clear items before saving
        return clearRecommendations(source, objectTypes).andThen(saveRecos)
    }

    /**
     * toList waits for the incoming stream to finish, so nothing is cleared, written or emitted
     * until it completes; the saved list is then flattened back into single items.
     */
    override fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: Observable<Recommendation>
    ): Observable<Recommendation> {
        return recommendations
            // Get the list of recommendations to save
            .toList()
            .toObservable()

            // Clear all old recommendations from this source and re-save them
            .flatMap { saveRecommendations(source, objectTypes, it) }

            // Yield items back to the stream
            .flatMap { Observable.fromIterable(it) }
    }

    /**
     * Rows are emitted one by one while the cursor is read inside a transaction. The finally block
     * ends the transaction, closes the cursor and completes, so a query failure is logged and
     * yields a shortened or empty stream, not an error.
     */
    override fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Observable<Recommendation> {
        return Observable.create { emitter ->
            database?.let {
                if (it.isOpen) {
                    var cursor: Cursor? = null

                    it.beginTransaction()

                    try {
                        // Run the query to get the cursor
                        cursor = it.runQuery(buildSqlQuery(source, objectTypes))

                        // Emit each recommendation in the cursor
                        cursor?.cursorToSequence()
                            // Escape the sequence if unsubscribed
                            ?.filter { !emitter.isDisposed }

                            ?.map { toRecommendation(it) }?.forEach {
                                // After disposal the filter drops the remaining rows, so they are
                                // not mapped or emitted, though the sequence is still walked to
                                // its end.
                                emitter.onNext(it)
                            }

                        // Close out the transaction
                        it.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Log.verbose(
                            it.toString(),
                            "SQLException:  " + e.message
                        )
                    }
                    finally {
                        it.endTransaction()

                        cursor?.closeQuietly()

                        emitter.onComplete()
                    }
                } else {
                    emitter.onComplete()
                }
            } ?: emitter.onComplete() // End user store request if no database
        }
    }
}
