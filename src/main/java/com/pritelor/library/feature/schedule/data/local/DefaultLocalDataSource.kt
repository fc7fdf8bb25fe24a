/*
 * Reads schedule sessions, categories and category links from the SQLCipher database and exposes
 * each as a Flowable of lists. Every stream goes through getListFromDb. Each time the database
 * observable emits, that stream's SqlQuery runs and each cursor row is mapped by the paired
 * FromCursor function. The column indexes in those functions must match the query's column order.
 * Getter properties build a fresh Flowable on every access.
 */
package com.pritelor.library.feature.schedule.data.local

import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.runQuery
import com.pritelor.library.feature.schedule.data.model.Category
import com.pritelor.library.feature.schedule.data.model.CategoryLink
import com.pritelor.library.feature.schedule.data.model.Session
import com.pritelor.library.feature.schedule.util.cursorSequence
import com.pritelor.library.feature.schedule.util.getDate
import com.pritelor.library.feature.schedule.util.getOptionalInt
import com.pritelor.library.feature.schedule.util.getOptionalString
import com.selbero.azimov.util.SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase

open class DefaultLocalDataSource(
    private val databaseObservable: Observable<SQLiteDatabase>
) : LocalDataSource {

    protected fun <T> getListFromDb(
        query: SqlQuery,
        cursorTransform: (Cursor) -> T
    ): Flowable<List<T>> {
        // LATEST keeps only the newest database emission while downstream is busy, so a slow
        // consumer re-queries the current database instead of working through a queue of older
        // ones.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map {
                // Throwing inside map ends the stream with an error instead of querying a closed
                // database.
                if (!it.isOpen) throw SQLiteException("Database is closed")
                // toList collects every mapped row before use closes the cursor, and use still
                // closes it if a transform throws.
                it.runQuery(query).use {
                    it.cursorSequence()
                        .map { cursorTransform(it) }
                        .toList()
                }
            }
    }

    /* Events */
    override val allSessions: Flowable<List<Session?>>
        get() = getListFromDb(buildSessionsQuery(), ::sessionFromCursor)

    /**
     * Drops the null entries that sessionFromCursor yields for rows lacking a start or end time.
     */
    override fun getSessions(): Flowable<List<Session>> = allSessions.map { it.filterNotNull() }

    override fun getCategories(): Flowable<List<Category>> = sessionCategories

    override fun getEventCategoryLinks(): Flowable<List<CategoryLink>> = allSessionCategoryLinks

    override fun getVenueCategoryLinks(): Flowable<List<CategoryLink>> = allVenueCategoryLinks

    protected fun buildSessionsQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTable("event")
            .setColumns(
                EventTable.AllEvents
                    .columns
            )
            .build()
            .apply {
                // The LEFT JOIN keeps events that have no matching venue row. The WHERE drops
                // events flagged is_tba = 1, and COALESCE treats a NULL flag as 0, so those events
                // are kept.
                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")
                appendSql("WHERE COALESCE(event.is_tba, 0) != 1")
            }
    }

    // Column indexes follow the column order of the sessions query
    protected fun sessionFromCursor(cursor: Cursor): Session? {
        val startTime = cursor.getDate(2)
        val endTime = cursor.getDate(3)

        // If either time is null the row maps to null; allSessions keeps that entry and
        // getSessions filters it out.
        if (startTime == null || endTime == null) return null

        return Session(
            id = cursor.getString(0),
            title = cursor.getString(1),
            timeStart = startTime,
            timeStop = endTime,
            venue = cursor.getString(4)
        )
    }

    /* Venue Categories */
    override fun getVenueCategories(): Flowable<List<Category>> =
        getListFromDb(buildVenueCategoriesQuery(), ::venueCategoryFromCursor)

    protected fun buildVenueCategoriesQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTable("venue_category")
            .setColumns(
                VenueCategoryTable.AllCategories
                    .columns
            )
            .build()
    }

    // Column indexes follow the column order of the venue categories query
    protected fun venueCategoryFromCursor(cursor: Cursor): Category {
        // sortOrder is read from column 2 and parentId from column 3, both optional, so
        // VenueCategoryTable.AllCategories.columns must keep them in those positions.
        return Category(
            id = cursor.getString(0),
            name = cursor.getString(1),
            parentId = cursor.getOptionalString(3),
            sortOrder = cursor.getOptionalInt(2)
        )
    }

    /* Venue Category Links */
    override val allVenueCategoryLinks: Flowable<List<CategoryLink>>
        get() = getListFromDb(buildVenueCategoryLinksQuery(), ::venueCategoryLinkFromCursor)

    protected fun buildVenueCategoryLinksQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTable("venue_venue_category_links")
            .setColumns(
                VenueCategoryClosureTable.AllCategoryLinks
                    .columns
            )
            .build()
            .apply {
                // Matching child_ref against each venue's linked category gives one row per
                // closure entry for that category. The event join then repeats those rows for
                // every event at that venue, so the links end up per event rather than per venue.
                appendSql(" JOIN venue_category_closure ON")
                appendSql("venue_venue_category_links.venue_category")
                appendSql("= venue_category_closure.child_ref")

                appendSql(" JOIN event ON")
                appendSql("event.venue")
                appendSql(" = venue_venue_category_links.venue")
            }
    }

    // Column indexes follow the column order of the venue category links query
    protected fun venueCategoryLinkFromCursor(cursor: Cursor): CategoryLink {
        // Column 1 is read as the session id, so the query's second column must identify the
        // event.
        return CategoryLink(
            categoryId = cursor.getString(0),
            sessionId = cursor.getString(1),
            depth = cursor.getInt(2)
        )
    }

    /* Session Categories  (filter category) */
    override val sessionCategories: Flowable<List<Category>>
        get() = getListFromDb(buildCategoriesQuery(), ::sessionCategoryFromCursor)

    protected fun buildCategoriesQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTable("event_category")
            .appendWhere("event_category.show_in_filters = 1")
            .setColumns(
                EventCategoryTable.AllCategories
                    .columns
            )
            .build()
    }

    // Column indexes follow EventCategoryTable.AllCategories.columns
    protected fun sessionCategoryFromCursor(cursor: Cursor): Category {
        // Same index layout as the venue mapper: sort_order sits at 2 and parent_ref at 3 in
        // EventCategoryTable.AllCategories.columns.
        return Category(
            id = cursor.getString(0),
            name = cursor.getString(1),
            parentId = cursor.getOptionalString(3),
            sortOrder = cursor.getOptionalInt(2)
        )
    }

    /* Session Category Links */
    override val allSessionCategoryLinks: Flowable<List<CategoryLink>>
        get() = getListFromDb(buildSessionCategoryLinksQuery(), ::sessionCategoryLinkFromCursor)

    protected fun buildSessionCategoryLinksQuery(): SqlQuery {
        return SqlQuery.Builder()
            .setTable("event_category")
            .setColumns(
                EventEventCategoryLinksTable.AllCategoryLinks
                    .columns
            )
            .build()
            .apply {
                // Matching serial as parent_ref lets each category gather all of its closure
                // descendants. The link join then yields one row per ancestor category and linked
                // event, so a parent category's rows include sessions linked to its children.
                appendSql(" JOIN event_category_closure ON")
                appendSql("event_category.serial")
                appendSql("= event_category_closure.parent_ref")

                appendSql(" JOIN event_event_category_links ON")
                appendSql("event_category_closure.child_ref")
                appendSql("= event_event_category_links.event_category")
            }
    }

    // Column indexes follow the column order of the session category links query
    protected fun sessionCategoryLinkFromCursor(cursor: Cursor): CategoryLink {
        return CategoryLink(
            categoryId = cursor.getString(0),
            sessionId = cursor.getString(1),
            depth = cursor.getInt(2)
        )
    }
}
