/*
 * Question item for choosing several options. It holds its option list and an answer given as a
 * list of strings, and it is compared by value across id, title, options and answer.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

class MultiSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    answer: AnswerDTO<out List<String>>
) : SurveyQuestionItemDTO<List<String>> {
    /**
     * The constructor accepts an answer with a covariant list type; this cast only changes the
     * static type, since generic arguments are erased at runtime and nothing is checked.
     */
    val answer: AnswerDTO<List<String>> = answer as AnswerDTO<List<String>>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiSelectQuestionItemDTO) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (options != other.options) return false
        if (answer != other.answer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + options.hashCode()
        result = 31 * result + answer.hashCode()
        return result
    }

    override fun toString(): String {
        return "MultiSelectQuestionItemDTO(id=$id, title=$title, options=$options, answer=$answer)"
    }
}
