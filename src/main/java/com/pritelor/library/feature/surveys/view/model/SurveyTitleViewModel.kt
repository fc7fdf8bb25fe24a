/*
 * Wraps a lone title string so it can act as a survey item.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyTitleViewModel(
    val title: String
): SurveyItemViewModel
