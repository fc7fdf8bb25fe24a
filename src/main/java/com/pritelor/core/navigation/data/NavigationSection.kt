package com.pritelor.core.navigation.data

/**
 * Data type for [NavigationSectionTable], which all rows in the database can be converted to
 * independent of the related [NavigationItem] and [NavigationRole] values.
 *
 * @property id  the [NavigationSectionTable.serialColumn] value
 * @property title  the [NavigationSectionTable.nameColumn] textual value
 * @property pinned  the [NavigationSectionTable.pinnedColumn] value (default: false)
 */
data class NavigationSection(val id: Int, val title: String, val pinned: Boolean = false)
