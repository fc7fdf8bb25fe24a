package com.pritelor.core.navigation.data

/**
 * Describes the Navigation Section table from the SQLite database.
 *
 * This object describes the name of the table as well as all the columns and their column indexes
 *
 */
object NavigationSectionTable {
    val tableName = "navigation_section"

    val serialColumn = "serial"
    val nameColumn = "name"
    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"
    val pinnedColumn = "pinned"

    /**
     * device and sort_order are not selected, so they have no index. The indexes below follow this
     * array's order.
     */
    val columns = arrayOf(serialColumn, nameColumn, pinnedColumn)

    val serialColumnIndex = 0
    val nameColumnIndex = 1
    val pinnedColumnIndex = 2
}
