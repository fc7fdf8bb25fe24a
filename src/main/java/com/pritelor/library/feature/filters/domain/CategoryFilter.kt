/*
 * Base for filters that match items by their object identifiers of one category type against a
 * selected list of string ids.
 */
package com.pritelor.library.feature.filters.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable

abstract class CategoryFilter(
    override val title: String,
    override val sourceData: Observable<List<FilterTreeItem>>,
    protected open val categoryType: ObjectType
) : Filter<List<FilterTreeItem>, List<ObjectIdentifier>> {

    /**
     * A new empty list on every read, so the default selection is nothing selected.
     */
    override val selectedValues: List<ObjectIdentifier>
        get() = mutableListOf()

    // Only a non-empty list of string ids narrows the result; anything else lets every item pass
    override fun createPredicate(values: Any?): (Filterable) -> Boolean {
        // An item passes when any of its identifiers of categoryType has an id in the selection.
        // For example, ids [a, b] against identifiers a and c passes.
        return { filterable ->
            when (filterable) {
                is CategoryFilterable -> (values as? List<*>)?.takeIf { ids -> ids.all { it is String } && ids.isNotEmpty() }?.let { ids ->
                    filterable.identifiers
                        .filter { it.objectType == categoryType }
                        .map { it.id }.intersect(ids).size > 0
                } ?: true
                else -> true
            }
        }
    }
}
