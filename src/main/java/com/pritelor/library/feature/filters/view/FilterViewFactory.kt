/*
 * Declares how to build a FilterView for a given FilterType and Context; the result may be null.
 */
package com.pritelor.library.feature.filters.view

import android.content.Context
import com.pritelor.library.feature.filters.types.FilterType

interface FilterViewFactory {
    fun create(filterType: FilterType, context: Context): FilterView?
}
