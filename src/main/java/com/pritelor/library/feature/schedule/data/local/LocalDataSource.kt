package com.pritelor.library.feature.schedule.data.local

import com.pritelor.library.feature.schedule.data.model.Category
import com.pritelor.library.feature.schedule.data.model.CategoryLink
import com.pritelor.library.feature.schedule.data.model.Session
import io.reactivex.Flowable

/**
 * In DefaultLocalDataSource, each stream re-queries and emits a fresh list whenever the database
 * observable emits.
 * Each getter returns a Flowable that emits whole lists at a time, not single rows.
 */
interface LocalDataSource {
    val allSessionCategoryLinks: Flowable<List<CategoryLink>>
    val allSessions: Flowable<List<Session?>>
    val allVenueCategoryLinks: Flowable<List<CategoryLink>>
    val sessionCategories: Flowable<List<Category>>

    fun getCategories(): Flowable<List<Category>>

    fun getEventCategoryLinks(): Flowable<List<CategoryLink>>

    fun getSessions(): Flowable<List<Session>>

    /**
     * Venue categories use their own category and link getters, kept apart from event categories.
     */
    fun getVenueCategories(): Flowable<List<Category>>

    fun getVenueCategoryLinks(): Flowable<List<CategoryLink>>
}
