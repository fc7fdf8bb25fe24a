/*
 * An answer to a single-select question, holding one nullable String value alongside the shared
 * answer fields.
 */
package com.pritelor.library.feature.surveys.view.model

data class SingleSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : AnswerViewModel<String>
