/*
 * A rating question for display: its id, title and answer, a minimum and maximum value with a
 * label for each, and an optional default and increment.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyRatingQuestionViewModel(
    override val id: String,
    val title: String,
    val answer: RatingQuestionAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : SurveyQuestionItemViewModel<Int, RatingQuestionAnswerViewModel>
