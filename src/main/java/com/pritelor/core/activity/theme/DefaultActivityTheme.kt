/*
 * Default theme values from library resources. R.bool.use_dark_theme is read once at construction
 * and picks the style. The other values are read again on every access, trying Theme helper
 * lookups first and falling back to plain resources.
 */
package com.pritelor.core.activity.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

open class DefaultActivityTheme(protected val context: Context) : ActivityTheme() {

    /**
     * Read once, so a later change in configuration needs a new instance to take effect.
     */
    private val useDarkTheme = context.resources.getBoolean(R.bool.use_dark_theme)

    /**
     * Exposes the flag to subclasses such as NoActionBarActivityTheme, which use it to pick their
     * own styles.
     */
    protected val isDarkTheme
        get() = useDarkTheme

    @get:DrawableRes
    override val actionBarBackground: Drawable
        get() = Theme.DrawableBuilder.of(context)
                .apply { setDefaultRes(R.drawable.actionbar_bg) }
                .build() ?: ColorDrawable(ContextCompat.getColor(context, R.color.actionbar_bg))

    @get:StyleRes
    override val actionBarTextStyle: Int
        get() = context.resources.getInteger(R.integer.actionbar_textStyle)

    @get:ColorInt
    override val actionBarTextColor: Int
        get() = Theme.GetColor.of(context)
                .setDefaultRes(R.color.actionbar_textColor)
                .asInteger() ?: ContextCompat.getColor(context, R.color.actionbar_textColor)

    @get:ColorInt
    override val statusBarColor: Int?
        get() = Theme.GetColor.of(context)
                .setDefaultRes(R.color.statusBar)
                .asInteger()

    @get:StyleRes
    override val themeResId: Int
        get() = if (useDarkTheme) {
            R.style.Theme_AzimovTheme
        } else {
            R.style.Theme_AzimovTheme_Light
        }
}
