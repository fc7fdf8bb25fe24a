/*
 * Pairs a filter name with one value, as saveValues receives.
 */
package com.pritelor.library.feature.filters.data.model

data class FilterValue<T>(val filterName: String, val value: T)
