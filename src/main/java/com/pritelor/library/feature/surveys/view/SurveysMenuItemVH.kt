/*
 * Binds a drawer menu row that opens surveys: it sets the click handler, title and icon, and fills
 * in a default linked object when the row's navigation names none. That default is the type
 * "event" with the app's current event code as id, taken from the AppInfoProvider component of the
 * given product and merged into the row's navigation params.
 */
package com.pritelor.library.feature.surveys.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.DrawerMenuTheme
import com.pritelor.core.navigation.view.item.DrawerMenuItem
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.setIcon
import com.pritelor.core.navigation.view.viewholder.setOnClick
import com.pritelor.core.navigation.view.viewholder.setTitle
import com.selbero.azimov.R

import org.json.JSONObject

class SurveysMenuItemVH(itemView: View,
                        private val product: Product
) : MenuItemViewHolder(itemView) {

    /**
     * Keys of the navigation params that name the survey's linked object.
     */
    companion object {
        const val KEY_OBJ_TYPE = "obj_types"
        const val KEY_OBJ_ID = "id"
    }

    override val iconView: ImageView = itemView.findViewById(R.id.menudrawer_tab_icon) as ImageView
    override val titleView: TextView = itemView.findViewById(R.id.row_menudrawer_tab_name) as TextView

    override fun bind(menuItem: MenuItem, theme: DrawerMenuTheme) {

        // Rows that are not DrawerMenuItem are left unbound.
        if(menuItem is DrawerMenuItem) {

            setOnClick(menuItem)
            setTitle(menuItem.title, theme)
            setIcon(menuItem.icon)

            // Without a linked object, the survey is attached to the current event
            if(
                    menuItem.nav.getParam(KEY_OBJ_TYPE) == "" &&
                    menuItem.nav.getParam(KEY_OBJ_ID) == ""
               ) {

                val appInfoProvider = product.getAppComponent(AppInfoProvider::class.java)
                val nav = JSONObject().apply {
                    put(KEY_OBJ_TYPE, "event")
                    // The app's current event code serves as the linked object id, with type "event".
                    put(KEY_OBJ_ID, appInfoProvider.appInfo.eventCode)
                }

                // The merge changes the menu item's own navigation, so later reads of these params
                // on the same item see the event values.
                menuItem.nav.mergeParams(nav)
            }
        }
    }
}
