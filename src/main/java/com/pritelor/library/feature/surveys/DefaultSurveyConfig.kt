/*
 * Reads survey settings from Settings: sync is enabled unless turned off, and the base URL falls
 * back to a bundled string resource.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

open class DefaultSurveyConfig(
  private val context: Context
) : SurveyConfig {

  override fun isEnabled(): Boolean =
    Settings.getBoolean("CONFIG_surveys_sync_enabled", true)

  override fun getBaseUrl(): String =
    Settings.getString("CONFIG_surveys_base_url") ?:
    context.getString(R.string.surveys_base_url)

}
