/*
 * Models a single-select survey question as an id, a title, its selectable options and the current
 * answer.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveySingleSelectQuestionViewModel(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: SingleSelectQuestionAnswerViewModel,
) : SurveyQuestionItemViewModel<String, SingleSelectQuestionAnswerViewModel>
