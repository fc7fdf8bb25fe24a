package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.filters.types.FilterType
import io.reactivex.Observable

/**
 * Category filter tagged with the nested filter type. It inherits CategoryFilter's matching, which
 * compares only identifier ids and never reads FilterTreeItem children.
 */
abstract class NestedCategoryFilter(
    title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    categoryType: ObjectType
) : CategoryFilter(title, sourceData, categoryType) {

    override val type: FilterType.NestedCategoryFilterType = FilterType.NestedCategoryFilterType
}
