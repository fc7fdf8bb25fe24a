/*
 * Describes a single-choice question: its option list plus a String answer, compared and hashed by
 * value.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

class SingleSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    val answer: AnswerDTO<String>
) : SurveyQuestionItemDTO<String> {

    /**
     * Options are compared as a list, so the same options in a different order make the items
     * unequal.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other is SingleSelectQuestionItemDTO -> {
            id == other.id &&
                    title == other.title &&
                    options == other.options &&
                    answer == other.answer
        }

        else -> false
    }

    /**
     * Combines the same four properties as equals with multiplier 31, keeping hashCode consistent
     * with equality.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + options.hashCode()
        result = 31 * result + answer.hashCode()
        return result
    }

    override fun toString(): String {
        return "SingleSelectQuestionItemDTO(id=$id, title=$title, options=$options, answer=$answer)"
    }
}
