/*
 * Models a true/false survey question as an id, a title, a list of options and its answer.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyTrueFalseQuestionViewModel(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: TrueFalseQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, TrueFalseQuestionAnswerViewModel>
