/*
 * Builds a sorted tree of filter items from a flat category stream that subclasses supply: each
 * emission is grouped by parent id, and buildTree recurses from the root groups down to maxDepth.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.pritelor.library.feature.schedule.data.model.Category
import io.reactivex.Flowable
import io.reactivex.Observable
import java.util.Locale

abstract class AllCategoriesUseCase(protected open val maxDepth: Int = 1) {


    protected abstract fun loadCategories(): Flowable<List<Category>>

    /**
     * A missing sortOrder sorts last, and equal orders fall back to the case-insensitive name.
     */
    protected open val sortComparator = compareBy<Category>({ it.sortOrder ?: Int.MAX_VALUE }, { it.name.lowercase(Locale.getDefault()) })


    fun observeFilterTree(): Observable<List<FilterTreeItem>> {
        return loadCategories()
          .map { categories ->
            val categoryMap: MutableMap<String?, MutableList<Category>> = mutableMapOf()

            for (category in categories) {
                categoryMap.getOrPut(category.parentId) { mutableListOf() }.add(category)
            }

            // Parent ids that are null, blank or "0" mark roots; each root group is sorted on its
            // own, then the groups are concatenated.
            categoryMap
              .filter { it.key.isNullOrBlank() || it.key == "0" }
              .flatMap { entry -> buildTree(entry.value, categoryMap, 0) }


        }
          .toObservable()

    }


    /**
     * With maxDepth 1, root A with child B and grandchild C yields A[B[]]: C is dropped because
     * depth 1 is not below maxDepth.
     */
    protected open fun buildTree(categories: List<Category>, categoryMap: Map<String?, List<Category>>, depth: Int): List<FilterTreeItem> {
        return categories.sortedWith(sortComparator).map { category ->
            val allFilters = if (depth < maxDepth) {
                categoryMap[category.id]?.let {
                    buildTree(it, categoryMap, depth + 1)
                }
                  ?: emptyList()

            } else {
                emptyList()
            }
            FilterTreeItem(category.id, category.name, allFilters)
        }
    }
}
