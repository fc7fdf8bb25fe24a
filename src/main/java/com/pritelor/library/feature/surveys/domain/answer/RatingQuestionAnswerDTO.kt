/*
 * Rating answer holding a nullable Int; AnswerDTOTransformer maps a non-null value to
 * NumberAnswer.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class RatingQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int?
) : AnswerDTO<Int>
