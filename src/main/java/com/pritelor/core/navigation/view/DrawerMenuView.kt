/*
 * Wires the drawer's main and pinned RecyclerViews, each with its own adapter sharing one theme
 * and view-holder factory, and applies the themed divider and pinned background. The presenter
 * calls showItems and showPinnedItems, which update selection, contents and scroll position for
 * the matching list.
 */
package com.pritelor.core.navigation.view

import android.app.Activity
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.navigation.NavigationComponent
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DrawerMenuView(component: NavigationComponent,
                     activity: Activity, leftDrawer: ViewGroup) : IMvpView {

    private var menuAdapter: MenuItemAdapter
    private var pinnedAdapter: MenuItemAdapter

    /**
     * These initializers run before init because they are declared above it, and init relies on
     * both views already being found.
     */
    private val menuItemsView: RecyclerView = leftDrawer.findViewById(R.id.rv_menu_items)
    private val pinnedItemsView: RecyclerView = leftDrawer.findViewById(R.id.rv_pinned_menu_items)

    init {
        // One theme instance is read once and shared by both adapters and the divider setup.
        val theme = component.createDrawerTheme(activity)
        menuAdapter = MenuItemAdapter(theme, component.menuItemViewHolderFactory)
        pinnedAdapter = MenuItemAdapter(theme, component.menuItemViewHolderFactory)

        menuItemsView.adapter = menuAdapter
        // Linear layout manager.
        val mainLayoutManager = LinearLayoutManager(activity)
        mainLayoutManager.isSmoothScrollbarEnabled = true
        menuItemsView.layoutManager = mainLayoutManager

        pinnedItemsView.adapter = pinnedAdapter
        // Linear layout manager for pinned menu.
        val pinnedLayoutManager = LinearLayoutManager(activity)
        pinnedLayoutManager.isSmoothScrollbarEnabled = true
        pinnedItemsView.layoutManager = pinnedLayoutManager

        // Setup item separator.
        theme.divider?.let { divider ->
            val itemDecoration = DividerItemDecoration(activity, mainLayoutManager.orientation)
            // Each list gets its own decoration instance built with that list's orientation,
            // vertical by LinearLayoutManager default; only the divider drawable is shared.
            itemDecoration.setDrawable(divider)
            menuItemsView.addItemDecoration(itemDecoration)

            val pinnedItemDecoration = DividerItemDecoration(activity, pinnedLayoutManager.orientation)
            pinnedItemDecoration.setDrawable(divider)
            pinnedItemsView.addItemDecoration(pinnedItemDecoration)
        }

        pinnedItemsView.background = Theme.DrawableBuilder.of(activity)
                .apply { setDefaultRes(R.color.menudrawer_pinned_bg) }
                .build()
    }

    /**
     * Shows menu items with the item at position being selected
     */
    fun showItems(items: List<MenuItem>, position: Int) {
        // Selection is set before the new items are handed over. Position is -1 when the presenter
        // found no matching entry.
        menuAdapter.setSelectedPosition(position)
        menuAdapter.setItems(items)
        menuItemsView.scrollToPosition(position)
    }

    /**
     * Same sequence as showItems, applied to the pinned list and its adapter.
     */
    fun showPinnedItems(items: List<MenuItem>, position: Int) {
        pinnedAdapter.setSelectedPosition(position)
        pinnedAdapter.setItems(items)
        pinnedItemsView.scrollToPosition(position)
    }

    fun release() {

    }
}
