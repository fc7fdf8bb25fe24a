/*
 * Colours the window's status bar from the theme. This happens only when
 * R.bool.use_status_bar_color is true and statusBarColor is non-null; otherwise the window is left
 * untouched.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer
import com.selbero.azimov.R

open class StatusBarThemer : Themer<AppCompatActivity, ActivityTheme> {

    override fun apply(themeable: AppCompatActivity, theme: ActivityTheme) {
        if (!themeable.resources.getBoolean(R.bool.use_status_bar_color)) {
            return
        }

        theme.statusBarColor?.run {
            themeable.window.statusBarColor = this
        }
    }
}
