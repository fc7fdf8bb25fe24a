/*
 * Builds the MEG activity themer by giving the base ActivityThemer a no-action-bar theme, a status
 * bar themer and the MEG action bar themer.
 */
package com.pritelor.multievent

import androidx.appcompat.app.AppCompatActivity

import com.pritelor.core.activity.theme.ActivityThemer
import com.pritelor.core.activity.theme.NoActionBarActivityTheme
import com.pritelor.core.activity.theme.StatusBarThemer

internal class MEGActivityThemer(activity: AppCompatActivity, megTheme: MEGTheme) : ActivityThemer(
        activity, NoActionBarActivityTheme(activity), StatusBarThemer(),
        MEGActionBarThemer(megTheme))
