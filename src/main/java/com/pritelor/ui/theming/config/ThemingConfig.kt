/*
 * Supplies the theming service base URL, preferring the value from the settings key and falling
 * back to a string resource when that lookup returns null.
 */
package com.pritelor.ui.theming.config

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.Settings

open class ThemingConfig(private val context: Context) {

    open val baseUrl: String
        get() = Settings.getString("CONFIG_theming_service_base_url")
                ?: context.getString(R.string.theming_service_base_url)
}
