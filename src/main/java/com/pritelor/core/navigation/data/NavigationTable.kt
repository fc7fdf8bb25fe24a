package com.pritelor.core.navigation.data

/**
 * Describes the Navigation table from the SQLite database.
 *
 * This object describes the name of the table as well as all the columns and their column indexes
 *
 */
object NavigationTable {
    val tableName = "navigation"

    val serialColumn = "serial"
    val navigationSectionRefColumn = "navigation_section_ref"
    val iconColumn = "icon"
    val titleColumn = "title"
    val linkUrlColumn = "link_url"
    val optionsColumn = "options"
    val deviceColumn = "device"
    val sortOrderColumn = "sort_order"

    /**
     * device and sort_order are left out of this projection.
     */
    val columns = arrayOf(serialColumn, navigationSectionRefColumn, iconColumn, titleColumn, linkUrlColumn, optionsColumn)

    /**
     * Each index is its column's position in [columns], e.g. optionsColumn is 5. Reordering the
     * array requires updating these.
     */
    val serialColumnIndex = 0
    val navigationSectionRefColumnIndex = 1
    val iconColumnIndex = 2
    val titleColumnIndex = 3
    val linkUrlColumnIndex = 4
    val optionsColumnIndex = 5
}
