/*
 * Stores surveys, their items and their links in an SQLCipher database, and reads them back,
 * wrapping each operation in a Flowable built by createFlowable. The database handle arrives from
 * an observable subscribed in init. Until that handle is set and open, both public operations
 * complete without emitting. saveSurveys replaces survey rows, then item rows, then link rows in
 * one transaction. getSurveys picks a query by link type, reads survey rows without items, then
 * loads active items grouped by survey id in a second transaction and attaches them, with
 * SurveyItemTransformer converting items in both directions.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import com.pritelor.core.util.closeQuietly
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyDataSource
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.util.createFlowable
import com.pritelor.library.feature.surveys.util.generateCursorSequence
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.Util
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.Cursor
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class LocalDataSource(
    databaseObservable: Observable<SQLiteDatabase>,
    private val surveyItemTransformer: SurveyItemTransformer
) : SurveyDataSource {

    // Set once the observable delivers the database (at once when it holds one already)
    private var database: SQLiteDatabase? = null

    init {
        // Each emission overwrites the field, so later operations use the most recent handle; each
        // operation copies it into a local first so it works on a single handle throughout.
        databaseObservable
            .subscribe { database = it }
    }

    override fun saveSurveys(
        links: List<Link>,
        surveys: List<Survey>
    ): Flowable<SurveyResult> {
        // On every path this emits at most one SurveyResult and then completes.
        return createFlowable { source ->
            val database = database
            if (database == null || !database.isOpen) {
                source.onComplete()
                return@createFlowable
            }
            // All three groups of rows share this transaction. A SQLiteException from any insert
            // skips setTransactionSuccessful, so endTransaction rolls back every row written so
            // far.
            database.beginTransaction()
            try {
                // replaceOrThrow replaces a row whose key already exists rather than failing on
                // the conflict, so saving the same survey twice overwrites it.
                val surveyValues = surveys.asSequence().map { it.toContentValues() }
                surveyValues.forEach { values ->
                    database.replaceOrThrow(SurveyTable.getTableName(), null, values)
                }

                // The sequence is lazy and is only evaluated by the forEach below, inside the
                // transaction.
                val rawItemValues = surveys.asSequence().flatMap { getRawSurveyItems(it) }
                rawItemValues.forEach { values ->
                    database.replaceOrThrow(SurveyItemTable.getTableName(), null, values)
                }

                val linkValues = links.asSequence().map { it.toContentValues() }
                linkValues.forEach { values ->
                    database.replaceOrThrow(LinkTable.getTableName(), null, values)
                }

                // Success is emitted before setTransactionSuccessful and the commit in
                // endTransaction. A cancelled subscriber gets no result, but the rows are still
                // committed.
                if (!source.isCancelled) {
                    val result = SurveyResult.Success(surveys)
                    source.onNext(result)
                }
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Log.verbose(database.toString(), "SQLException:  " + e.message)
                // The Error is emitted first, then the finally block rolls back, and onComplete
                // follows.
                if (!source.isCancelled) source.onNext(SurveyResult.Error(e))
            } finally {
                database.endTransaction()
            }
            source.onComplete()
        }
    }

    override fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult> {
        return createFlowable { source ->
            val database = database
            if (database == null || !database.isOpen) {
                source.onComplete()
                return@createFlowable
            }

            var cursor: Cursor? = null
            var surveys = emptyList<Survey>()

            // The cursor is fully read into a list before the finally block closes it, so no
            // cursor outlives this transaction.
            database.beginTransaction()
            try {
                // The "all" type queries the survey table alone. Any other type joins the link
                // table.
                val query = when (surveyLink.linkType) {
                    "all" -> buildAllLinkQuery(surveyLink)
                    else -> buildLinkQuery(surveyLink)
                }
                val queryCursor = database.runQuery(query)
                cursor = queryCursor
                // The lambda ignores the sequence element and reads queryCursor directly. Surveys
                // start with an empty item map, and their items are filled in further down.
                surveys = queryCursor.generateCursorSequence().map { queryCursor.toSurvey(emptyMap()) }.toList()

                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Log.verbose(database.toString(), "SQLException:  " + e.message)
                // The finally block still ends the transaction and closes the cursor before this
                // return.
                if (!source.isCancelled) source.onNext(SurveyResult.Error(e))
                source.onComplete()
                return@createFlowable
            } finally {
                database.endTransaction()
                cursor?.closeQuietly()
            }

            // An empty survey list skips the item query. With no ids, buildRawSurveyItemQuery
            // would drop its IN filter and read every active item.
            val surveyResult = if (surveys.isNotEmpty()) {
                val surveyIds = surveys.map { it.id }
                // getGroupedSurveyItems logs and rethrows, and the exception becomes an Error
                // result here.
                val groupedSurveys = try {
                    getGroupedSurveyItems(database, surveyIds)
                } catch (e: SQLiteException) {
                    if (!source.isCancelled) source.onNext(SurveyResult.Error(e))
                    source.onComplete()
                    return@createFlowable
                }
                val surveysWithGroups = surveys.map {
                    // A survey with no item rows, or whose items were all skipped, gets an empty
                    // list.
                    it.copy(items = groupedSurveys[it.id] ?: emptyList())
                }
                SurveyResult.Success(surveysWithGroups)
            } else {
                SurveyResult.Success(emptyList())
            }

            if (!source.isCancelled) {
                source.onNext(surveyResult)
            }
            source.onComplete()
        }
    }

    private fun buildAllLinkQuery(link: SurveyLink): SqlQuery {
        // getSurveys only calls this for "all". The IllegalArgumentException is not a
        // SQLiteException, so the catch blocks there do not handle it.
        if ("all" != link.linkType) {
            throw IllegalArgumentException(
                "Attempting to build a link query for [LINK_TYPE_ALL] with type " +
                        link.linkType
            )
        }

        return SqlQuery.Builder().apply {
            setTable(SurveyTable.getTableName())
            setColumns(SurveyTable.qualifiedColumns)

            // Survey rows must have active and visible equal to 1. The first clause has no AND
            // prefix because the later clauses are appended after it.
            appendWhereArgs(" ${SurveyTable.activeColumn} = ? ", 1)
            appendWhereArgs(" AND ${SurveyTable.visibleColumn} = ? ", 1)
            appendWhereArgs(
                " AND ${SurveyTable.linkTypeColumn} = ? ",
                link.linkType
            )
            appendWhereArgs(
                " AND ${SurveyTable.typeColumn} = ? ",
                link.surveyType
            )

            link.linkParent?.let { linkParent ->
                appendWhereArgs(
                    " AND ${SurveyTable.linkParentColumn} = ? ",
                    linkParent
                )
            }
        }.build()
    }

    private fun buildLinkQuery(link: SurveyLink): SqlQuery {
        return SqlQuery.Builder().apply {
            // The LEFT JOIN keeps surveys that have no link row, leaving that row's link columns
            // null.
            setTable(
                "${SurveyTable.getTableName()} LEFT JOIN ${LinkTable.getTableName()} ON " +
                        "${SurveyTable.getTableName()}.${SurveyTable.idColumn} = ${LinkTable.getTableName()}.${LinkTable.surveyIdColumn}"
            )
            setColumns(SurveyTable.qualifiedColumns)

            // active is qualified with the survey table because the link table also has an active
            // column (compare the link-side check below).
            appendWhereArgs(" ${SurveyTable.getTableName()}.${SurveyTable.activeColumn} = ? ", 1)
            appendWhereArgs(" AND ${SurveyTable.visibleColumn} = ? ", 1)
            appendWhereArgs(
                " AND ${SurveyTable.linkTypeColumn} = ? ",
                link.linkType
            )
            appendWhereArgs(
                " AND ${SurveyTable.typeColumn} = ? ",
                link.surveyType
            )

            link.linkParent?.let { linkParent ->
                appendWhereArgs(
                    " AND ${SurveyTable.linkParentColumn} = ? ",
                    linkParent
                )
            }

            val linkedObject = link.linkedObject

            // With a linked object, the survey needs a matching, active link row, so surveys
            // without a link row are filtered out.
            if (linkedObject != null) {
                appendWhereArgs(
                    " AND ${LinkTable.objectTypeColumn} = ? ",
                    linkedObject.type
                )
                appendWhereArgs(
                    " AND ${LinkTable.objectIdColumn} = ? ",
                    linkedObject.id
                )
                appendWhereArgs(
                    " AND ${LinkTable.getTableName()}.${LinkTable.activeColumn} = ? ",
                    1
                )
            } else {
                // Without a linked object, only rows whose link object columns are null match,
                // such as surveys that have no link row at all.
                appendWhere(" AND ${LinkTable.objectTypeColumn} IS NULL ")
                appendWhere(" AND ${LinkTable.objectIdColumn} IS NULL ")
            }
        }.build()
    }

    private fun getGroupedSurveyItems(
        database: SQLiteDatabase,
        surveyIds: List<String>
        ): Map<String, List<SurveyItem>> {
        var cursor: Cursor? = null
        var groupItems = emptyMap<String, MutableList<SurveyItem>>()

        // This is a separate transaction from the survey read in getSurveys.
        database.beginTransaction()
        try {
            val queryCursor = database.runQuery(buildRawSurveyItemQuery(surveyIds))
            cursor = queryCursor

            // The fold builds a map from survey id to items. Because the query orders by survey id
            // then position, each list comes out in position order.
            groupItems = queryCursor.generateCursorSequence()
                .map { queryCursor.toSurveyItem() }
                .fold(mutableMapOf<String, MutableList<SurveyItem>>()) { accumulator, rawSurveyItem ->
                    accumulator.apply {
                        // The entry is created before conversion, so a survey whose items all fail
                        // to convert still maps to an empty list.
                        val items = getOrPut(rawSurveyItem.surveyId) { mutableListOf() }
                        // Raw items the transformer cannot convert are skipped
                        surveyItemTransformer.toSurveyItem(rawSurveyItem)?.let { items.add(it) }
                    }
                }

            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Log.verbose(database.toString(), "SQLException:  " + e.message)
            throw e
        } finally {
            // The finally block runs on the rethrow path too, so the transaction ends and the
            // cursor closes before the exception leaves.
            database.endTransaction()
            cursor?.closeQuietly()
        }

        // A SQLiteException is logged and rethrown to the caller.
        return groupItems
    }

    private fun buildRawSurveyItemQuery(surveyIds: List<String>): SqlQuery {
        return SqlQuery.Builder().apply {
            setTable(SurveyItemTable.getTableName())
            setColumns(SurveyItemTable.getColumns())
            // Only active items are read.
            appendWhereArgs("${SurveyItemTable.activeColumn} = ?", 1)
            setOrderBy("${SurveyItemTable.surveyIdColumn}, ${SurveyItemTable.positionColumn}")
            // For example, three ids give an IN clause built by Util.createPlaceholders(3), with
            // the three ids spread in as its arguments in the same order. An empty list adds no id
            // filter.
            if (surveyIds.isNotEmpty()) {
                appendWhereArgs(
                    " AND ${SurveyItemTable.surveyIdColumn} in " +
                            "(${Util.createPlaceholders(surveyIds.size)})",
                    *surveyIds.toTypedArray()
                )
            }
        }.build()
    }

    /**
     * Each item keeps its original index even when an earlier one is dropped. For items a, b, c
     * with b unconvertible, rows are written for indices 0 and 2.
     */
    private fun getRawSurveyItems(survey: Survey): Sequence<ContentValues> {
        return survey.items.asSequence()
            .mapIndexedNotNull { index, surveyItem ->
                surveyItemTransformer.toRawSurveyItem(index, survey.id, surveyItem)
            }
            .map { rawSurveyItem ->
                rawSurveyItem.toContentValues()
            }
    }
}
