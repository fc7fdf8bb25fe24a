/*
 * Converts survey domain DTOs into view models for the survey list, and converts answer and submit
 * view models back into DTOs. toSurveyItemViewModels flattens each survey into a title row, its
 * recognised question rows and a closing submit row, using transformItem and toSubmitViewModel to
 * build them. Every answer and submit conversion passes its linked objects through
 * toLinkedObjectViewModels or toLinkedObjectDTOs, so both directions keep the same type and id
 * pairs. updateItemAnswer swaps a question's answer when an incoming answer matches its survey,
 * item and linked objects. The only state is the injected config, and all methods are open, so a
 * subclass can override any single conversion.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveyScreenConfig
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.MultiSelectQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.RatingQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.SingleSelectQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.SurveyDTO
import com.pritelor.library.feature.surveys.domain.SurveyItemDTO
import com.pritelor.library.feature.surveys.domain.TextQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.TrueFalseQuestionItemDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.MultiSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.SingleSelectQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TextQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.TrueFalseQuestionAnswerDTO
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.MultiSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.RatingQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.TrueFalseQuestionAnswerViewModel

/**
 * The config is read only by toSubmitViewModel, to pick the submit button title; every other
 * method depends only on its arguments.
 */
open class SurveyItemViewModelTransformer constructor(private val config: SurveyScreenConfig) {


    /**
     * Builds the row for one question by its concrete DTO type and copies the answer's ids, value
     * and linked objects into the answer view model. The five question types are the only ones
     * handled; any other item type gives null, which toSurveyItemViewModels drops.
     */
    open fun transformItem(surveyItemDTO: SurveyItemDTO): SurveyItemViewModel? {

        // The branches are checked in order with is, so a DTO that is a subtype of one of these
        // classes takes the first branch it matches.
        return when (surveyItemDTO) {

            is TextQuestionItemDTO -> SurveyTextQuestionViewModel(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = with(surveyItemDTO.answer) {

                        // Inside with, surveyId, linkedObjects, surveyItemId, answerId and value
                        // are read from the item's answer DTO. These ids are what updateItemAnswer
                        // later compares when an edited answer comes back from the view.
                        TextQuestionAnswerViewModel(
                                surveyId = surveyId,
                                linkedObjects = toLinkedObjectViewModels(linkedObjects),
                                surveyItemId = surveyItemId,
                                answerId = answerId,
                                value = value
                        )
                    }
            )

            is SingleSelectQuestionItemDTO -> SurveySingleSelectQuestionViewModel(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = with(surveyItemDTO.answer) {

                        SingleSelectQuestionAnswerViewModel(
                                surveyId = surveyId,
                                linkedObjects = toLinkedObjectViewModels(linkedObjects),
                                surveyItemId = surveyItemId,
                                answerId = answerId,
                                value = value
                        )
                    },
                    options = surveyItemDTO.options.map {

                        // Options keep the DTO's order and only their id and text; an empty
                        // options list gives a question with no options.
                        SurveyItemOptionViewModel(
                                id = it.id,
                                text = it.text
                        )
                    }
            )

            is MultiSelectQuestionItemDTO -> SurveyMultiSelectQuestionViewModel(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = with(surveyItemDTO.answer) {

                        MultiSelectQuestionAnswerViewModel(
                                surveyId = surveyId,
                                linkedObjects = toLinkedObjectViewModels(linkedObjects),
                                surveyItemId = surveyItemId,
                                answerId = answerId,
                                value = value
                        )
                    },
                    options = surveyItemDTO.options.map {

                        SurveyItemOptionViewModel(
                                id = it.id,
                                text = it.text
                        )
                    }
            )

            is RatingQuestionItemDTO -> SurveyRatingQuestionViewModel(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = with(surveyItemDTO.answer) {

                        // The rating bounds, labels, default and increment below are copied
                        // unchanged with no range check, and only defaultValue is renamed, to
                        // default.
                        RatingQuestionAnswerViewModel(
                                surveyId = surveyId,
                                linkedObjects = toLinkedObjectViewModels(linkedObjects),
                                surveyItemId = surveyItemId,
                                answerId = answerId,
                                value = value
                        )
                    },
                    minValue = surveyItemDTO.minValue,
                    minText = surveyItemDTO.minText,
                    maxValue = surveyItemDTO.maxValue,
                    maxText = surveyItemDTO.maxText,
                    default = surveyItemDTO.defaultValue,
                    increment = surveyItemDTO.increment
            )

            is TrueFalseQuestionItemDTO -> SurveyTrueFalseQuestionViewModel(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = with(surveyItemDTO.answer) {

                        // True/false questions carry an options list like the select questions,
                        // built the same way.
                        TrueFalseQuestionAnswerViewModel(
                                surveyId = surveyId,
                                linkedObjects = toLinkedObjectViewModels(linkedObjects),
                                surveyItemId = surveyItemId,
                                answerId = answerId,
                                value = value
                        )
                    },
                    options = surveyItemDTO.options.map {

                        SurveyItemOptionViewModel(
                                id = it.id,
                                text = it.text
                        )
                    }
            )

            else -> null
        }
    }

    /**
     * One view model per DTO, in the same order; an empty list gives an empty list.
     * toLinkedObjectDTOs is the exact inverse, so a round trip gives back the same type and id
     * pairs.
     */
    open fun toLinkedObjectViewModels(linkedObjects: List<LinkedObjectDTO>): List<LinkedObjectViewModel> {

        return linkedObjects.map {

            LinkedObjectViewModel(
                    type = it.type,
                    id = it.id
            )
        }
    }


    /**
     * Each survey adds one title, its known questions and one submit row, in that order. For
     * example, a survey with three items, one of an unhandled type, plus a survey with no items
     * gives 4 + 2 = 6 rows. An empty surveys list gives an empty list.
     */
    open fun toSurveyItemViewModels(surveys: List<SurveyDTO>): List<SurveyItemViewModel> {

        return surveys.flatMap {

            listOf(SurveyTitleViewModel(it.title))
                    .plus(
                            it.items.mapNotNull {
                                // This it is the item and shadows the survey it from flatMap;
                                // items for which transformItem returns null are skipped by
                                // mapNotNull.
                                transformItem(it)
                            }
                    )
                    .plus(
                            toSubmitViewModel(it.submitDTO)
                    )
        }
    }

    /**
     * Mirrors toAnswerDTO for the five answer types and gives null for any other AnswerDTO
     * subtype.
     */
    open fun toAnswerViewModel(answer: AnswerDTO<*>): AnswerViewModel<*>? {

        return when (answer) {

            is TextQuestionAnswerDTO -> TextQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectViewModels(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is SingleSelectQuestionAnswerDTO -> SingleSelectQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectViewModels(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is MultiSelectQuestionAnswerDTO -> MultiSelectQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectViewModels(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is RatingQuestionAnswerDTO -> RatingQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectViewModels(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is TrueFalseQuestionAnswerDTO -> TrueFalseQuestionAnswerViewModel(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectViewModels(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            else -> null
        }
    }

    /**
     * The title comes from config according to the submitted flag: submitted = true gives
     * submitButtonSubmittedTitle(), false gives submitButtonTitle().
     */
    open fun toSubmitViewModel(submitDTO: SubmitDTO): SurveySubmitViewModel {

        return SurveySubmitViewModel(
                surveyId = submitDTO.surveyId,
                linkedObjects = toLinkedObjectViewModels(submitDTO.linkedObjects),
                title = if(submitDTO.submitted) config.submitButtonSubmittedTitle() else config.submitButtonTitle(),
                submitted = submitDTO.submitted
        )
    }

    /**
     * Converts an edited answer back for the domain layer and gives null for any AnswerViewModel
     * subtype outside the five handled here.
     */
    open fun toAnswerDTO(answer: AnswerViewModel<*>): AnswerDTO<*>? {
        return when(answer) {

            is TextQuestionAnswerViewModel -> TextQuestionAnswerDTO(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectDTOs(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is SingleSelectQuestionAnswerViewModel -> SingleSelectQuestionAnswerDTO(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectDTOs(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is MultiSelectQuestionAnswerViewModel -> MultiSelectQuestionAnswerDTO(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectDTOs(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is RatingQuestionAnswerViewModel -> RatingQuestionAnswerDTO(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectDTOs(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            is TrueFalseQuestionAnswerViewModel -> TrueFalseQuestionAnswerDTO(
                    surveyId = answer.surveyId,
                    linkedObjects = toLinkedObjectDTOs(answer.linkedObjects),
                    surveyItemId = answer.surveyItemId,
                    answerId = answer.answerId,
                    value = answer.value
            )

            else -> null
        }
    }

    /**
     * Only surveyId, linked objects and the submitted flag go back; the button title is left out
     * and is picked again from config the next time toSubmitViewModel runs.
     */
    open fun toSubmitDTO(submitViewModel: SurveySubmitViewModel): SubmitDTO {

        return SubmitDTO(
                surveyId = submitViewModel.surveyId,
                linkedObjects = toLinkedObjectDTOs(submitViewModel.linkedObjects),
                submitted = submitViewModel.submitted
        )
    }

    /**
     * Gives the item with its answer replaced when the answer belongs to it, and null when it does
     * not or when the item is a title, submit or other non-question row. answerId is not part of
     * the match, so the incoming answerId and value replace the stored ones. The cast on each
     * branch expects that an answer matching an item's ids has that item's answer type.
     */
    open fun updateItemAnswer(item: SurveyItemViewModel, answer: AnswerViewModel<*>) : SurveyItemViewModel? {

        return when(item) {

            is SurveyTextQuestionViewModel -> item
                    .takeIf {

                        // The linked object lists are compared with ==, which for lists compares
                        // element by element in order, so the same objects in a different order do
                        // not match.
                        item.answer.surveyId == answer.surveyId &&
                                item.answer.surveyItemId == answer.surveyItemId &&
                                item.answer.linkedObjects == answer.linkedObjects
                    }
                    ?.copy(answer = answer as TextQuestionAnswerViewModel)

            is SurveySingleSelectQuestionViewModel -> item
                    .takeIf {

                        item.answer.surveyId == answer.surveyId &&
                                item.answer.surveyItemId == answer.surveyItemId &&
                                item.answer.linkedObjects == answer.linkedObjects
                    }
                    ?.copy(answer = answer as SingleSelectQuestionAnswerViewModel)

            is SurveyMultiSelectQuestionViewModel -> item
                    .takeIf {

                        item.answer.surveyId == answer.surveyId &&
                                item.answer.surveyItemId == answer.surveyItemId &&
                                item.answer.linkedObjects == answer.linkedObjects
                    }
                    ?.copy(answer = answer as MultiSelectQuestionAnswerViewModel)

            is SurveyRatingQuestionViewModel -> item
                    .takeIf {

                        item.answer.surveyId == answer.surveyId &&
                                item.answer.surveyItemId == answer.surveyItemId &&
                                item.answer.linkedObjects == answer.linkedObjects
                    }
                    ?.copy(answer = answer as RatingQuestionAnswerViewModel)

            is SurveyTrueFalseQuestionViewModel -> item
                    .takeIf {

                        item.answer.surveyId == answer.surveyId &&
                                item.answer.surveyItemId == answer.surveyItemId &&
                                item.answer.linkedObjects == answer.linkedObjects
                    }
                    ?.copy(answer = answer as TrueFalseQuestionAnswerViewModel)

            else -> null
        }
    }

    /**
     * Inverse of toLinkedObjectViewModels, used when answers and submits go back to the domain
     * layer; order and count are kept.
     */
    open fun toLinkedObjectDTOs(linkedObjects: List<LinkedObjectViewModel>) : List<LinkedObjectDTO> {

        return linkedObjects.map {

            LinkedObjectDTO(
                    type = it.type,
                    id = it.id
            )
        }
    }
}
