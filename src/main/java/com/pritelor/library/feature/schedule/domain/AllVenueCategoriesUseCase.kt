/*
 * Supplies the venue categories from the repository to the tree-building logic in
 * AllCategoriesUseCase, with the default depth of one child level.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.data.model.Category
import io.reactivex.Flowable

open class AllVenueCategoriesUseCase(protected open val repo: ScheduleRepository) : AllCategoriesUseCase() {

    override fun loadCategories(): Flowable<List<Category>> {
        return repo.venueCategories
    }

}
