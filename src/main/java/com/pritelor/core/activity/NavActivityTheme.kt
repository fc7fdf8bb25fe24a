/*
 * Theme with no action bar whose toolbar colours come from the resource ids passed in. Text and
 * status bar colours come first from Theme.GetColor, with the given resource as its default.
 */
package com.pritelor.core.activity

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.pritelor.core.activity.theme.NoActionBarActivityTheme
import com.selbero.azimov.model.Theme

@Suppress("MemberVisibilityCanBePrivate")
class NavActivityTheme(
        activity: NavActivity,
        @ColorRes private val toolbarColor: Int,
        @ColorRes private val toolbarTextColor: Int,
        val showToolbar: Boolean
) : NoActionBarActivityTheme(activity) {

    override val actionBarBackground: Drawable
        get() = ColorDrawable(ContextCompat.getColor(context, toolbarColor))

    override val actionBarTextColor: Int
        get() = Theme.GetColor.of(context)
                .setDefaultRes(toolbarTextColor)
                .asInteger() ?: ContextCompat.getColor(context, toolbarTextColor)

    /**
     * No fallback here: null makes StatusBarThemer leave the window as it is.
     */
    override val statusBarColor: Int?
        get() = Theme.GetColor.of(context)
                .setDefaultRes(toolbarColor)
                .asInteger()
}
