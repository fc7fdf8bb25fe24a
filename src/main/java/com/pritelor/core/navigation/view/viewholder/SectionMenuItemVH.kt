/*
 * Renders a drawer section header row: the companion inflates the header layout and wraps it in
 * this holder, and bind shows the row only for a SectionMenuItem with a non-blank title, styled
 * from the DrawerMenuTheme. The row is never focusable or clickable, so it labels a group instead
 * of acting as an entry.
 */
package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.item.SectionMenuItem
import com.selbero.azimov.R

class SectionMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    // section header
    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_header)
    /**
     * Section headers carry no icon, so iconView is null for these rows.
     */
    override val iconView: ImageView? = null

    /**
     * Case, color and size all come from the theme; for example the title "Settings" with
     * headerTextUppercase set is shown as "SETTINGS".
     */
    private fun bindSection(item: SectionMenuItem, theme: DrawerMenuTheme) {

        if (theme.headerTextUppercase) {
            titleView.text = item.title.uppercase()
        } else {
            titleView.text = item.title
        }
        titleView.setTextColor(theme.headerTextColor)
        titleView.textSize = theme.headerTextSize
    }

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {
        if (menuItem is SectionMenuItem && !menuItem.title.isBlank()) {
            itemView.visibility = View.VISIBLE
            bindSection(menuItem, theme)
        } else {
            // Any other item type, or a blank title, hides the row with GONE so it takes no space.
            itemView.visibility = View.GONE
        }
        itemView.setFocusable(false)
        itemView.setClickable(false)
    }

    companion object : MenuItemInflater {
        override fun inflate(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder {

            val itemView = inflater.inflate(R.layout.row_menudrawer_header,
                group,
                false)

            return SectionMenuItemVH(itemView)
        }
    }

}
