/*
 * Venue category filter: unlike the session category filter it extends FlatCategoryFilter, passing
 * the title from ScheduleSemantics, the tree stream from observeFilterTree and venueCategoryType;
 * name returns a fixed string distinct from the other filters.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.FlatCategoryFilter
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.venueCategoryType
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

/**
 * Venue category filter
 */
class VenueCategoryFilter(
    semantics: ScheduleSemantics,
    allVenueCategoriesUseCase: AllVenueCategoriesUseCase
) : FlatCategoryFilter(semantics.venueCategoryFilterTitle, allVenueCategoriesUseCase.observeFilterTree(), venueCategoryType) {

    private val filterName = "VenueCategoryFilter"

    override val name: String get() {
        return filterName
    }
}
