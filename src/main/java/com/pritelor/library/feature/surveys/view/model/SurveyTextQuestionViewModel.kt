/*
 * Models a free-text survey question as an id, a title and its text answer.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyTextQuestionViewModel(
    override val id: String,
    val title: String,
    val answer: TextQuestionAnswerViewModel,
) : SurveyQuestionItemViewModel<String, TextQuestionAnswerViewModel>
