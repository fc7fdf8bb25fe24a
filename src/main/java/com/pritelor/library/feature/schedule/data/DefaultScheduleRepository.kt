/*
 * Exposes schedule data by forwarding each property to the local data source, with no caching or
 * transformation. Each getter asks the data source again on every access, so with
 * DefaultLocalDataSource every access builds a new query stream. Sessions stay nullable here: with
 * that source, rows lacking a start or end time arrive as null entries.
 */
package com.pritelor.library.feature.schedule.data

import com.pritelor.library.feature.schedule.data.local.LocalDataSource
import com.pritelor.library.feature.schedule.data.model.Category
import com.pritelor.library.feature.schedule.data.model.CategoryLink
import com.pritelor.library.feature.schedule.data.model.Session
import io.reactivex.Flowable

open class DefaultScheduleRepository(
    protected val localDataSource: LocalDataSource
) : ScheduleRepository {

    override val sessionCategoryLinks: Flowable<List<CategoryLink>>
        get() = localDataSource.allSessionCategoryLinks

    override val sessions: Flowable<List<Session?>>
        get() = localDataSource.allSessions

    override val venueCategoryLinks: Flowable<List<CategoryLink>>
        get() = localDataSource.allVenueCategoryLinks

    override val venueCategories: Flowable<List<Category>>
        get() = localDataSource.getVenueCategories()

    override val sessionCategories: Flowable<List<Category>>
        get() = localDataSource.sessionCategories
}
