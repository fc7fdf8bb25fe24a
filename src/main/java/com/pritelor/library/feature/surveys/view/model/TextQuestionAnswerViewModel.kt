/*
 * Ties a text answer to its survey, linked objects and question item; answerId and value may both
 * be null.
 */
package com.pritelor.library.feature.surveys.view.model

data class TextQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?,
) : AnswerViewModel<String>
