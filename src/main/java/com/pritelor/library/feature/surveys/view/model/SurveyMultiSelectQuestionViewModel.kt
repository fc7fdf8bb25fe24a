/*
 * A multi-select question for display: its id, title, selectable options, and an answer whose
 * value is a list of strings.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyMultiSelectQuestionViewModel(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: MultiSelectQuestionAnswerViewModel
): SurveyQuestionItemViewModel<List<String>, MultiSelectQuestionAnswerViewModel>
