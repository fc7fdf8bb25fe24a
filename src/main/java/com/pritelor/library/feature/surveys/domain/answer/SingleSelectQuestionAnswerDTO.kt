/*
 * Holds a single-select survey answer as AnswerDTO<String>: survey and item ids, linked objects,
 * and a nullable answer id and value.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class SingleSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDTO<String>
