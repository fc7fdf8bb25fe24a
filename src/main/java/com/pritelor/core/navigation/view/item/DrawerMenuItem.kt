package com.pritelor.core.navigation.view.item

import com.selbero.azimov.pojo.Nav
import org.json.JSONObject

/**
 * A menu row that opens [nav] when tapped.
 */
class DrawerMenuItem(
    val nav: Nav,
    val title: String,
    val icon: String,
    val query: String?,
    val options: JSONObject,
    val id: Int
) : MenuItem()
