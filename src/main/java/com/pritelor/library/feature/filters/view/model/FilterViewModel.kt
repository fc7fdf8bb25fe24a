/*
 * Describes one filter row by title, type, name, source and current value. A flag that defaults to
 * false marks a changed value, and an optional state defaults to null.
 */
package com.pritelor.library.feature.filters.view.model

import com.pritelor.library.feature.filters.types.FilterType

data class FilterViewModel(val title: String, val type: FilterType,
                           val name: String, val source: Any,
                           val currentValue: Any,
                           val valueUpdated: Boolean = false,
                           // arbitrary state object
                           val state: Any? = null)
