/*
 * Contract for the schedule's reactive data: sessions, session and venue categories, and the links
 * tying categories to sessions, each as a Flowable emitting whole lists.
 */
package com.pritelor.library.feature.schedule.data

import com.pritelor.library.feature.schedule.data.model.Category
import com.pritelor.library.feature.schedule.data.model.CategoryLink
import com.pritelor.library.feature.schedule.data.model.Session
import io.reactivex.Flowable

interface ScheduleRepository {
    val sessionCategoryLinks: Flowable<List<CategoryLink>>
    val sessions: Flowable<List<Session?>>
    val venueCategoryLinks: Flowable<List<CategoryLink>>
    val venueCategories: Flowable<List<Category>>
    val sessionCategories: Flowable<List<Category>>
}
