/*
 * An answer to a multi-select question, holding a nullable list of strings alongside the shared
 * answer fields.
 */
package com.pritelor.library.feature.surveys.view.model

data class MultiSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: List<String>?
) : AnswerViewModel<List<String>>
