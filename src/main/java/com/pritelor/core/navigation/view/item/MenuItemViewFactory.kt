package com.pritelor.core.navigation.view.item

import com.pritelor.core.navigation.domain.NavMenuItem
import com.pritelor.core.navigation.domain.NavMenuSection
import com.selbero.azimov.pojo.Nav
import org.json.JSONObject

/**
 * Turns the navigation domain's sections and items into menu rows.
 */
open class MenuItemViewFactory {

    open fun createSectionMenuItem(section: NavMenuSection): MenuItem = SectionMenuItem(section.title)

    open fun toMenuItem(item: NavMenuItem): MenuItem {
        // Options that are empty or not a JSON object give empty options.
        val options = runCatching { JSONObject(item.options) }.getOrDefault(JSONObject())
        return DrawerMenuItem(Nav(item.uri), item.title, item.icon, item.uri.query, options, item.id)
    }
}
