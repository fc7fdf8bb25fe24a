package com.pritelor.library.feature.schedule.data.local

import com.pritelor.library.feature.schedule.data.model.Category
import com.pritelor.library.feature.schedule.data.model.CategoryLink
import com.pritelor.library.feature.schedule.data.model.Session
import io.reactivex.Flowable

/**
 * In DefaultLocalDataSource, each stream re-queries and emits a fresh list whenever the database
 * observable emits.
 */
interface LocalDataSource {
    val allSessionCategoryLinks: Flowable<List<CategoryLink>>
    val allSessions: Flowable<List<Session?>>
    val allVenueCategoryLinks: Flowable<List<CategoryLink>>
    val venueCategories: Flowable<List<Category>>
    val sessionCategories: Flowable<List<Category>>
}
