/*
 * Styles an activity's support action bar from the MEG theme: the background is set first, then an
 * icon, if the theme has one, replaces the title.
 */
package com.pritelor.multievent

import androidx.appcompat.app.AppCompatActivity

import com.pritelor.core.activity.theme.ActivityTheme
import com.pritelor.core.theme.Themer

/**
 * Themer for the MEG activities.
 */
internal class MEGActionBarThemer(private val megTheme: MEGTheme) :
        Themer<AppCompatActivity, ActivityTheme> {

    override fun apply(themeable: AppCompatActivity, theme: ActivityTheme) {
        themeable.supportActionBar?.setBackgroundDrawable(megTheme.getActionBarBackground(themeable))
        themeable.supportActionBar?.apply {
            // A null icon leaves only this apply block, so title and home display stay as they
            // were and only the background changes.
            val icon = megTheme.getIcon(themeable) ?: return@apply
            setIcon(icon)
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(true)

        }
    }
}
