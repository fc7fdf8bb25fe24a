package com.pritelor.core.navigation.data

/**
 * Data type for [NavigationRoleTable], which all rows in the database can be converted to
 * independent of the related [NavigationTable].
 *
 * @property id  the value in [NavigationRoleTable.idColumn]
 * @property navigationItemId  the value in the [NavigationRoleTable.navigationIdColumn]
 * @property roleId  the value in the [NavigationRoleTable.roleIdColumn]
 */
data class NavigationRole(val id: Int,
                          val navigationItemId: Int,
                          val roleId: Int)
