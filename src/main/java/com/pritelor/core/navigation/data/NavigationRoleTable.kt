package com.pritelor.core.navigation.data

/**
 * Describes the Navigation Roles table from the SQLite database.
 *
 * This object describes the name of the table as well as all the columns and their column indexes
 *
 */
object NavigationRoleTable {
    val tableName = "navigation_roles"

    val idColumn = "id"
    val navigationIdColumn = "navigation_id"
    val roleIdColumn = "role_id"

    val columns = arrayOf(idColumn, navigationIdColumn, roleIdColumn)

    /**
     * Each index is its column's position in [columns]. Change both together.
     */
    val idColumnIndex = 0
    val navigationIdColumnIndex = 1
    val roleIdColumnIndex = 2
}
