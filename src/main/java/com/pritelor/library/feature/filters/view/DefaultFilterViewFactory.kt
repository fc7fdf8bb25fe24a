/*
 * Chooses the widget for a filter type: temporal types get a time slider, nested categories a
 * checklist and flat categories chips.
 */
package com.pritelor.library.feature.filters.view

import android.content.Context
import com.pritelor.library.feature.filters.types.FilterType
import com.pritelor.library.feature.filters.view.widget.CheckListFilterView
import com.pritelor.library.feature.filters.view.widget.ChipFilterView
import com.pritelor.library.feature.filters.view.widget.TimeSliderFilterView

/**
 * Default implementation of [FilterViewFactory].
 */
open class DefaultFilterViewFactory : FilterViewFactory {

    override fun create(filterType: FilterType, context: Context): FilterView? {

        // Each type is matched by equality with its singleton object, so any other FilterType
        // implementation falls through to null, and callers must handle a missing view.
        return when {
            filterType == FilterType.TemporalFilterType -> TimeSliderFilterView(context)

            filterType == FilterType.NestedCategoryFilterType -> CheckListFilterView(context)

            filterType == FilterType.FlatCategoryFilterType -> ChipFilterView(context)

            else -> null
        }

    }

}
