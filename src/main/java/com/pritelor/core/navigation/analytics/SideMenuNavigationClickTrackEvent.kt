/*
 * Describes one side-menu click as an analytics event, recording the item's link, title, query,
 * options and id. The options JSON is flattened into a key-value map. An empty query or empty
 * options become null values in the properties.
 */
package com.pritelor.core.navigation.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.navigation.view.item.DrawerMenuItem

class SideMenuNavigationClickTrackEvent(drawerMenuItem: DrawerMenuItem) : TrackEvent {
    override val name: String = "side_menu_navigation_click.v1"
    override val properties: Map<String, Any> = run {
        val menuParams = drawerMenuItem.query.takeIf { it.isNullOrEmpty().not() }
        val options = drawerMenuItem.options.takeIf { it.length() != 0 }?.let { json ->
            json.keys().asSequence().associate { key -> key to json[key] }
        }
        // The cast only relabels the map's type; null entries for missing params or options stay
        // in it.
        @Suppress("UNCHECKED_CAST")
        mapOf<String, Any?>(
            "link" to drawerMenuItem.nav.toUrlString(false),
            "title" to drawerMenuItem.title,
            "params" to menuParams,
            "options" to options,
            "menuItemId" to drawerMenuItem.id
        ) as Map<String, Any>
    }
}
