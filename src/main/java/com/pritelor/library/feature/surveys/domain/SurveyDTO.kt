/*
 * Groups a survey's title, submit details and ordered items into one value compared by content.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO

/**
 * id is private but still takes part in equals, hashCode and toString, so two surveys that differ
 * only by id are unequal.
 */
class SurveyDTO(
    private val id: String,
    val title: String,
    val submitDTO: SubmitDTO,
    val items: List<SurveyItemDTO>
) {

    override fun equals(other: Any?) = when {
        this === other -> true
        other is SurveyDTO -> {
            id == other.id &&
                    title == other.title &&
                    submitDTO == other.submitDTO &&
                    items == other.items
        }

        else -> false
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + submitDTO.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "SurveyDTO(id=$id, title=$title, submitDTO=$submitDTO, items=$items)"
    }
}
