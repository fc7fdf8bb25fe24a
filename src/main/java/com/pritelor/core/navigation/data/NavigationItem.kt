package com.pritelor.core.navigation.data

import android.net.Uri

/**
 * Data type for [NavigationTable], which all rows in the database can be converted to
 * independent of the related [NavigationSection] and [NavigationRole] values.
 *
 * @property id  the [NavigationTable.serialColumn] value
 * @property sectionId the [NavigationTable.navigationSectionRefColumn] value
 * @property icon the [NavigationTable.iconColumn] value
 * @property title the [NavigationTable.titleColumn] textual value
 * @property linkUri the [NavigationTable.linkUrlColumn] uri
 * @property options the [NavigationTable.optionsColumn] textual value
 */
data class NavigationItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val linkUri: Uri,
    val options: String = ""
)
