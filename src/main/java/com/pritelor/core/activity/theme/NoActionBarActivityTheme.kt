/*
 * Same as the default theme, but picks the NoTitleBar style variants, dark or light according to
 * isDarkTheme.
 */
package com.pritelor.core.activity.theme

import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R

open class NoActionBarActivityTheme(activity: AppCompatActivity) : DefaultActivityTheme(activity) {

    @get:StyleRes
    override val themeResId: Int
        get() = if (isDarkTheme) {
            R.style.Theme_AzimovTheme_NoTitleBar
        } else {
            R.style.Theme_AzimovTheme_Light_NoTitleBar
        }
}
