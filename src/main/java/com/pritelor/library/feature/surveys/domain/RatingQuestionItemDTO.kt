/*
 * Holds a rating question's range labels, optional default and step alongside its Int answer, with
 * value-based equality so items built from the same data compare equal and hash alike. The
 * transformer builds it with the default already clamped into minValue..maxValue.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

class RatingQuestionItemDTO(
    override val id: String,
    override val title: String,
    val answer: AnswerDTO<Int>,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val defaultValue: Int?,
    val increment: Int?,
) : SurveyQuestionItemDTO<Int> {

    /**
     * Equal only to another RatingQuestionItemDTO whose nine properties all match; answer is
     * compared through its own equals.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other is RatingQuestionItemDTO -> {
            id == other.id &&
                    title == other.title &&
                    answer == other.answer &&
                    minValue == other.minValue &&
                    minText == other.minText &&
                    maxValue == other.maxValue &&
                    maxText == other.maxText &&
                    defaultValue == other.defaultValue &&
                    increment == other.increment
        }

        else -> false
    }

    /**
     * Folds the same properties as equals, in order, with multiplier 31, so equal items get equal
     * hashes. Ints are added directly, and a null defaultValue or increment counts as 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + minValue
        result = 31 * result + minText.hashCode()
        result = 31 * result + maxValue
        result = 31 * result + maxText.hashCode()
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (increment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RatingQuestionItemDTO(id=$id, title=$title, answer=$answer, minValue=$minValue, minText=$minText, maxValue=$maxValue, maxText=$maxText, default=$defaultValue, increment=$increment)"
    }
}
