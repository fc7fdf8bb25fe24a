/*
 * Renders an ordinary drawer entry: the companion inflates the row layout and builds the holder,
 * which looks up its title and icon views once at construction. bind fills the row only for a
 * DrawerMenuItem, passing its click target, its title with the theme, and its icon to setOnClick,
 * setTitle and setIcon.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.R

class StandardMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    // standard menu item
    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_tab_name)
    override val iconView: ImageView = itemView.findViewById(R.id.menudrawer_tab_icon)

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {
        // Other item types are ignored and the views are left as they are.
        if (menuItem is DrawerMenuItem) {

            setOnClick(menuItem)
            setTitle(menuItem.title, theme)
            setIcon(menuItem.icon)
        }
    }

    companion object : MenuItemInflater {
        override fun inflate(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder {

            val itemView = inflater.inflate(R.layout.row_menudrawer,
                group,
                false)

            return StandardMenuItemVH(itemView)
        }
    }
}
