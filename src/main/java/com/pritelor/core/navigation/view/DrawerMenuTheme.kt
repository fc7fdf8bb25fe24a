/*
 * Reads the drawer's colours, text sizes, uppercase flags and divider from Theme once, at
 * construction, for both adapters to share.
 */
package com.pritelor.core.navigation.view

import android.content.Context
import android.graphics.drawable.Drawable

import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DrawerMenuTheme(context: Context) {

    val textColor = Theme.getColor(context, R.color.menudrawer_textColor)
    val textSize = Theme.getDimension("menudrawer_textSize", R.dimen.menudrawer_textSize)
    /**
     * Uppercase is on only when the resolved integer is exactly 1; any other value, including 0,
     * means off.
     */
    val textUppercase = Theme.getIntegerFromResource("menudrawer_textUppercase", R.integer.menudrawer_textUppercase) == 1

    val headerTextColor = Theme.getColor(context, R.color.menudrawer_header_textColor)
    val headerTextSize = Theme.getDimension("menudrawer_header_textSize", R.dimen.menudrawer_header_textSize)
    val headerTextUppercase = Theme.getIntegerFromResource("menudrawer_header_textUppercase", R.integer.menudrawer_header_textUppercase) == 1

    /**
     * May be null; DrawerMenuView then adds no divider decorations.
     */
    val divider: Drawable? = Theme.DrawableBuilder.of(context)
            .apply { setDefaultRes(R.color.menudrawer_divider) }
            .build()
}
