/*
 * Converts domain answer DTOs into data-layer answers by checking each DTO's concrete type.
 * DefaultSaveAnswerUseCase calls it before it passes an answer to the repository.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer

open class AnswerDTOTransformer {

    /**
     * A null value or an unlisted DTO type yields null, so callers must handle a missing answer.
     * Text, single-select and true/false answers become StringAnswer, multi-select answers become
     * ArrayAnswer, and rating answers become NumberAnswer.
     */
    open fun toAnswer(answerDTO: AnswerDTO<*>): Answer<out Any>? =
        if (answerDTO is TextQuestionAnswerDTO) {
            answerDTO.value?.let { StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, it) }
        } else if (answerDTO is SingleSelectQuestionAnswerDTO) {
            answerDTO.value?.let { StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, it) }
        } else if (answerDTO is MultiSelectQuestionAnswerDTO) {
            answerDTO.value?.let { ArrayAnswer(answerDTO.surveyItemId, answerDTO.answerId, it) }
        } else if (answerDTO is RatingQuestionAnswerDTO) {
            answerDTO.value?.let { NumberAnswer(answerDTO.surveyItemId, answerDTO.answerId, it) }
        } else if (answerDTO is TrueFalseQuestionAnswerDTO) {
            answerDTO.value?.let { StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, it) }
        } else {
            null
        }

}
