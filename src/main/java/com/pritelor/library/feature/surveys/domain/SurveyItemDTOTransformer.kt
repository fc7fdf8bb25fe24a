/*
 * Converts data-layer survey items and their stored answers into domain DTOs. The public entry
 * point accepts any SurveyItem and passes only question items to a private builder. That builder
 * branches on the concrete question type and reads the answer value through a safe cast to the
 * expected answer class. It wraps the value in the matching answer DTO, tagged with the survey id
 * and linked objects, and pairs it with the question's own fields. Unsupported item or question
 * types produce null, so callers must handle a missing result.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.ArrayAnswer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.survey.MultiSelectQuestionItem
import com.pritelor.library.feature.surveys.data.survey.RatingQuestionItem
import com.pritelor.library.feature.surveys.data.survey.SingleSelectQuestionItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyQuestionItem
import com.pritelor.library.feature.surveys.data.survey.TextQuestionItem
import com.pritelor.library.feature.surveys.data.survey.TrueFalseQuestionItem
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO

/**
 * Open so a subclass can override toSurveyItemDTO; the per-type building stays private.
 */
open class SurveyItemDTOTransformer {
    /**
     * Returns null for any SurveyItem that is not a SurveyQuestionItem; answer may be null when
     * nothing has been answered yet.
     */
    open fun toSurveyItemDTO(
        surveyId: String,
        linkedObjects: List<LinkedObjectDTO>,
        surveyItem: SurveyItem,
        answer: Answer<*>?
    ): SurveyItemDTO? {
        return when (surveyItem) {
            is SurveyQuestionItem -> createQuestionItemDTO(surveyId, linkedObjects, surveyItem, answer)
            else -> null
        }
    }

    /**
     * Each branch takes answerId from the raw answer even when the safe cast fails. An answer of
     * the wrong kind therefore yields a DTO that keeps its id but has a null value, or an empty
     * list for multi-select. Question subtypes not listed fall to else and give null.
     */
    private fun createQuestionItemDTO(
        surveyId: String,
        surveyLinkedObjects: List<LinkedObjectDTO>,
        surveyItem: SurveyQuestionItem,
        answer: Answer<*>?
    ) = when (surveyItem) {
        is TextQuestionItem -> {
            val textAnswer = (answer as? StringAnswer)?.value
            val answerDto = TextQuestionAnswerDTO(
                surveyId = surveyId,
                linkedObjects = surveyLinkedObjects,
                surveyItemId = surveyItem.id,
                answerId = answer?.answerId,
                value = textAnswer
            )
            TextQuestionItemDTO(
                id = surveyItem.id,
                title = surveyItem.title,
                answer = answerDto
            )
        }

        is SingleSelectQuestionItem -> {
            val singleSelectAnswer = (answer as? StringAnswer)?.value
            val answerDto = SingleSelectQuestionAnswerDTO(
                surveyId = surveyId,
                linkedObjects = surveyLinkedObjects,
                surveyItemId = surveyItem.id,
                answerId = answer?.answerId,
                value = singleSelectAnswer
            )
            // Null option ids and texts become empty strings, so every SurveyItemOptionDTO has a
            // non-null id and text; externalId passes through unchanged.
            SingleSelectQuestionItemDTO(
                id = surveyItem.id,
                title = surveyItem.title,
                options = surveyItem.options.map { option ->
                    SurveyItemOptionDTO(
                        id = option.id.orEmpty(),
                        text = option.text.orEmpty(),
                        externalId = option.externalId,
                    )
                },
                answer = answerDto,
            )
        }

        is MultiSelectQuestionItem -> {
            // A missing or non-array answer becomes an empty list rather than null, so the
            // multi-select answer DTO always holds a list.
            val multiSelectAnswer = (answer as? ArrayAnswer)?.value ?: emptyList()
            val answerDto = MultiSelectQuestionAnswerDTO(
                surveyId = surveyId,
                linkedObjects = surveyLinkedObjects,
                surveyItemId = surveyItem.id,
                answerId = answer?.answerId,
                value = multiSelectAnswer
            )
            MultiSelectQuestionItemDTO(
                id = surveyItem.id,
                title = surveyItem.title,
                options = surveyItem.options.map { option ->
                    SurveyItemOptionDTO(
                        id = option.id.orEmpty(),
                        text = option.text.orEmpty(),
                        externalId = option.externalId,
                    )
                },
                answer = answerDto
            )
        }

        is RatingQuestionItem -> {
            // A non-number answer leaves the rating value null.
            val ratingAnswer = (answer as? NumberAnswer)?.value
            val answerDto = RatingQuestionAnswerDTO(
                surveyId = surveyId,
                linkedObjects = surveyLinkedObjects,
                surveyItemId = surveyItem.id,
                answerId = answer?.answerId,
                value = ratingAnswer
            )
            // The default is clamped into the range with coerceIn: with minValue 1 and maxValue 5,
            // a default of 7 becomes 5 and 0 becomes 1, while a null default stays null. coerceIn
            // throws IllegalArgumentException when minValue exceeds maxValue.
            RatingQuestionItemDTO(
                id = surveyItem.id,
                title = surveyItem.title,
                answer = answerDto,
                minValue = surveyItem.minValue,
                minText = surveyItem.minText,
                maxValue = surveyItem.maxValue,
                maxText = surveyItem.maxText,
                defaultValue = surveyItem.default?.coerceIn(
                    minimumValue = surveyItem.minValue,
                    maximumValue = surveyItem.maxValue
                ),
                increment = surveyItem.increment,
            )
        }

        is TrueFalseQuestionItem -> {
            // True/false answers are read as StringAnswer, the same as text and single-select
            // answers.
            val trueFalseAnswer = (answer as? StringAnswer)?.value
            val answerDto = TrueFalseQuestionAnswerDTO(
                surveyId = surveyId,
                linkedObjects = surveyLinkedObjects,
                surveyItemId = surveyItem.id,
                answerId = answer?.answerId,
                value = trueFalseAnswer
            )
            TrueFalseQuestionItemDTO(
                id = surveyItem.id,
                title = surveyItem.title,
                options = surveyItem.options.map { option ->
                    SurveyItemOptionDTO(
                        id = option.id.orEmpty(),
                        text = option.text.orEmpty(),
                        externalId = option.externalId,
                    )
                },
                answer = answerDto
            )
        }

        else -> null
    }
}
