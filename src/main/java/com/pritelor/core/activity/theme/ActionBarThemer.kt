/*
 * Sets the support action bar background from the theme's drawable, and does nothing when the
 * activity has no support action bar.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer

class ActionBarThemer : Themer<AppCompatActivity, ActivityTheme> {

    override fun apply(themeable: AppCompatActivity, theme: ActivityTheme) {
        themeable.supportActionBar?.run {
            setBackgroundDrawable(theme.actionBarBackground)
        }
    }
}
