/*
 * Ties a true/false answer to its survey, linked objects and question item; its value is a
 * nullable string, not a boolean.
 */
package com.pritelor.library.feature.surveys.view.model

data class TrueFalseQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerViewModel<String>
