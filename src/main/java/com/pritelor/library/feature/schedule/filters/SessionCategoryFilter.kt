/*
 * Wires the session-category filter: NestedCategoryFilter receives the title from
 * ScheduleSemantics, the category tree stream from the use case's observeFilterTree and the
 * sessionCategoryType marker, all fixed at construction.
 */
package com.pritelor.library.feature.schedule.filters

import com.pritelor.library.feature.filters.domain.NestedCategoryFilter
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.sessionCategoryType
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

/**
 * Session category filter
 */
class SessionCategoryFilter(semantics: ScheduleSemantics, allSessionCategoriesUseCase: AllSessionCategoriesUseCase) :
    NestedCategoryFilter(semantics.sessionCategoryFilterTitle, allSessionCategoriesUseCase.observeFilterTree(), sessionCategoryType) {

    private val filterName = "SessionCategoryFilter"

    /**
     * Returns a constant name distinct from the other schedule filters' names.
     */
    override val name: String get() {
        return filterName
    }
}
