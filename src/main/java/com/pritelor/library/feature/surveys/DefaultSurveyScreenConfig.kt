/*
 * Supplies the survey screen's texts for its empty, error and login states, its details section
 * and its submit button. Each method reads a SEMANTICS_surveys_ key from Settings and passes the
 * matching string resource as the default, so a stored setting can replace the bundled wording one
 * key at a time.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import com.selbero.azimov.Settings

/**
 * The Context is used only to read the bundled default strings, and the class is open so a
 * subclass can replace single texts.
 */
open class DefaultSurveyScreenConfig(
  private val context: Context
): SurveyScreenConfig {

  /**
   * The resource default is read on every call before Settings is consulted, even when a stored
   * value replaces it.
   */
  override fun emptyViewErrorSubtitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_error_subtitle",
      context.getString(R.string.surveys_empty_view_error_subtitle)
  )

  override fun emptyViewLoginSubtitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_login_subtitle",
      context.getString(R.string.surveys_empty_view_login_subtitle)
  )

  override fun emptyViewLoginCallToAction(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_login_call_to_action",
      context.getString(R.string.surveys_empty_view_login_call_to_action)
  )

  override fun submitButtonSubmittedTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_submit_button_submitted_title",
      context.getString(R.string.surveys_submit_button_submitted_title)
  )

  override fun emptyViewEmptyTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_empty_title",
      context.getString(R.string.surveys_empty_view_empty_title)
  )

  override fun emptyViewErrorTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_error_title",
      context.getString(R.string.surveys_empty_view_error_title)
  )

  override fun emptyViewLoginTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_login_title",
      context.getString(R.string.surveys_empty_view_login_title)
  )

  /**
   * Each key and its resource share the same suffix, so a new text needs both a key and a matching
   * resource.
   */
  override fun detailsSectionTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_details_section_title",
      context.getString(R.string.surveys_details_section_title)
  )

  override fun submitButtonTitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_submit_button_title",
      context.getString(R.string.surveys_submit_button_title)
  )

  override fun emptyViewEmptySubtitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_empty_view_empty_subtitle",
      context.getString(R.string.surveys_empty_view_empty_subtitle)
  )

  /**
   * This class keeps no copy of any text, so each call reads Settings again.
   */
  override fun detailsSectionSubtitle(): String = Settings.getStringOrDefault(
      "SEMANTICS_surveys_details_section_subtitle",
      context.getString(R.string.surveys_details_section_subtitle)
  )
}
