/*
 * Holds a free-text survey answer as AnswerDTO<String>, with the same fields as the other answer
 * types and a nullable id and value.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDTO<String>
