/*
 * Applies an ActivityTheme to an activity. The constructor calls setTheme at once, so the object
 * must be built before the activity inflates its views. applyThemers runs each themer in array
 * order, by default the action bar and then the status bar. setActionBarTitle renders the title
 * with the custom font and the theme's text colour.
 */
package com.pritelor.core.activity.theme

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.theme.Themer
import com.selbero.azimov.util.CustomFont

open class ActivityThemer @JvmOverloads constructor(
        private val activity: AppCompatActivity,
        private val theme: ActivityTheme = DefaultActivityTheme(activity),
        private vararg val themers: Themer<in AppCompatActivity, in ActivityTheme> = arrayOf(
                ActionBarThemer(), StatusBarThemer()
        )
) {
    private val font = CustomFont.getInstance(activity.applicationContext)

    init {
        activity.setTheme(theme.themeResId)
    }

    open fun applyThemers() {
        themers.forEach { it.apply(activity, theme) }
    }

    open fun setActionBarTitle(title: String) {
        activity.supportActionBar?.run {
            val styledTitle = font.createStyledText(title, theme.actionBarTextStyle)
                    .apply {
                        // The colour span runs from 0 to title.length. SPAN_EXCLUSIVE_INCLUSIVE
                        // also stretches it over text added at the end.
                        setSpan(
                                ForegroundColorSpan(theme.actionBarTextColor),
                                0,
                                title.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }

            setTitle(styledTitle)
        }
    }
}
