/*
 * One node of a filter's source tree, holding child nodes recursively.
 */
package com.pritelor.library.feature.filters.domain

data class FilterTreeItem(
    val id: String,
    val name: String,
    val children: List<FilterTreeItem>
)
