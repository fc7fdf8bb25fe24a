package com.pritelor.core.navigation.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.analytics.SideMenuNavigationClickTrackEvent
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * A row of the side drawer menu.
 */
abstract class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract val iconView: ImageView?

    abstract val titleView: TextView

    abstract fun bind(menuItem: MenuItem, theme: DrawerMenuTheme)

    /**
     * Called when the row is recycled for another item.
     */
    open fun recycle() {}
}

/**
 * Tapping the row tracks the tap and opens the item's nav.
 */
fun MenuItemViewHolder.setOnClick(menuItem: DrawerMenuItem) {
    itemView.setOnClickListener {
        Product.getInstance().getAppComponent(AnalyticsComponent::class.java)
            .trackUseCase.track(SideMenuNavigationClickTrackEvent(menuItem))
        ReplaceInfoUtil.handleNav(menuItem.nav)
    }
}

fun MenuItemViewHolder.setTitle(title: String, theme: DrawerMenuTheme) {
    titleView.text = if (theme.textUppercase) title.uppercase() else title
    titleView.setTextColor(theme.textColor)
    titleView.textSize = theme.textSize
}

/**
 * The icon is a theme drawable name; a row without one shows no icon.
 */
fun MenuItemViewHolder.setIcon(icon: String) {
    iconView?.let { view ->
        val drawable = Theme.loadDrawable(icon, true)
        view.setImageDrawable(drawable)
        view.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }
}
