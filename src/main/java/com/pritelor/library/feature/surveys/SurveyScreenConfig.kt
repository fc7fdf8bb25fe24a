package com.pritelor.library.feature.surveys

/**
 * Texts of the survey screen: its empty, error and login states, the submit button and the
 * "Surveys" row on a detail page.
 */
interface SurveyScreenConfig {
  fun emptyViewErrorSubtitle(): String

  fun emptyViewLoginSubtitle(): String

  fun emptyViewLoginCallToAction(): String

  fun submitButtonSubmittedTitle(): String

  fun emptyViewEmptyTitle(): String

  fun emptyViewErrorTitle(): String

  fun emptyViewLoginTitle(): String

  fun detailsSectionTitle(): String

  fun submitButtonTitle(): String

  fun emptyViewEmptySubtitle(): String

  fun detailsSectionSubtitle(): String
}
