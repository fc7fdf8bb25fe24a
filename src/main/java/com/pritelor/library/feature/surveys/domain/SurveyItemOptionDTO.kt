/*
 * Represents one selectable choice of a select or true/false question, compared by id, text and
 * externalId.
 */
package com.pritelor.library.feature.surveys.domain

/**
 * externalId is private yet counts in equals and hashCode, so options with equal id and text but
 * different externalId differ.
 */
class SurveyItemOptionDTO(
    val id: String,
    val text: String,
    private val externalId: String?
) {

    override fun equals(other: Any?) = when {
        this === other -> true
        other is SurveyItemOptionDTO -> {
            id == other.id &&
                    text == other.text &&
                    externalId == other.externalId
        }

        else -> false
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + (externalId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SurveyItemOptionDTO(id=$id, text=$text, externalId=$externalId)"
    }
}
