package com.pritelor.library.feature.filters.types

/**
 * Defines the type of a filter.
 */
interface FilterType {

    /**
     * Type for temporal filters (e.g. a time slider)
     */
    object TemporalFilterType : FilterType

    /**
     * Type for nested category filters. (e.g. hierarchical categories)
     */
    object NestedCategoryFilterType : FilterType

    /**
     * Type for flat category filters. (e.g. list of independent categories)
     */
    object FlatCategoryFilterType : FilterType

}
