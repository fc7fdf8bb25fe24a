/*
 * Values that themers read: a style for setTheme, the action bar drawable, text style and colour,
 * and an optional status bar colour.
 */
package com.pritelor.core.activity.theme

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

abstract class ActivityTheme {

    @get:StyleRes
    abstract val themeResId: Int

    @get:DrawableRes
    abstract val actionBarBackground: Drawable

    abstract val actionBarTextStyle: Int

    @get:ColorInt
    abstract val actionBarTextColor: Int

    /**
     * Null means the status bar colour is left unchanged.
     */
    @get:ColorInt
    abstract val statusBarColor: Int?
}
