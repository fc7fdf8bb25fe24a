/*
 * Models the submit item of a survey and whether submission has happened.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveySubmitViewModel(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectViewModel>,
    val title: String,
    val submitted: Boolean,
) : SurveyItemViewModel
