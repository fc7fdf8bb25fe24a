/*
 * Maps each menu item to a view type and creates its view holder. The view type is an index into
 * viewTypes, where the standard row is 0, the section header is 1, and each newly registered
 * inflater is added after them. getViewType and create must use the same list, so an inflater's
 * index never changes once it is added. Items are matched to a registered inflater by their nav's
 * path.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.item.SectionMenuItem

/**
 * Keeps the row inflater of each screen, by the screen's title (its path). Items of screens
 * without one get the standard row.
 */
open class MenuItemViewHolderFactory {

    /**
     * The latest inflater for each title; registering a title again replaces its entry.
     */
    private val inflaters = mutableMapOf<String, MenuItemInflater>()
    /**
     * A type's index in this list is its view type, and entries are only ever added to the end.
     */
    private val viewTypes = mutableListOf<MenuItemInflater>(StandardMenuItemVH, SectionMenuItemVH)

    fun register(title: String, inflater: MenuItemInflater?) {
        if (inflater != null) {
            inflaters[title] = inflater
            // An inflater already in the list keeps its type, so two titles that share one
            // inflater share one view type.
            if (inflater !in viewTypes) viewTypes.add(inflater)
        }
    }

    /**
     * Every inflater in inflaters is also in viewTypes, so indexOf never gives -1. For example,
     * after register("/a", X) on a new factory, X is at 2, and a DrawerMenuItem whose nav path is
     * "/a" gets type 2.
     */
    fun getViewType(item: MenuItem): Int = viewTypes.indexOf(
        when (item) {
            is SectionMenuItem -> SectionMenuItemVH
            is DrawerMenuItem -> inflaters[item.nav.path] ?: StandardMenuItemVH
            else -> StandardMenuItemVH
        }
    )

    /**
     * viewType must come from getViewType, or the index can fall outside the list.
     */
    fun create(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MenuItemViewHolder =
        viewTypes[viewType].inflate(inflater, parent)
}
