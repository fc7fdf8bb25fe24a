/*
 * Applies a no-action-bar theme, built from the same activity, through the ActivityThemer base.
 */
package com.selbero.azimov

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.ActivityThemer
import com.pritelor.core.activity.theme.NoActionBarActivityTheme

class LoaderActivityThemer(activity: AppCompatActivity) :
    ActivityThemer(activity, NoActionBarActivityTheme(activity))
