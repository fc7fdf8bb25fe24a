/*
 * Describes how a survey is linked, by link type, survey type and an optional linked object and
 * parent, as a value with content-based equality.
 */
package com.pritelor.library.feature.surveys.domain

/**
 * linkedObject and linkParent default to null, and hashCode maps either null to 0, so links
 * without them still hash consistently with equals.
 */
class SurveyLinkDTO(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObjectDTO? = null,
    val linkParent: String? = null
) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is SurveyLinkDTO -> {
            linkType == other.linkType &&
                    surveyType == other.surveyType &&
                    linkedObject == other.linkedObject &&
                    linkParent == other.linkParent
        }

        else -> false
    }

    override fun hashCode(): Int {
        var result = linkType.hashCode()
        result = 31 * result + surveyType.hashCode()
        result = 31 * result + (linkedObject?.hashCode() ?: 0)
        result = 31 * result + (linkParent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SurveyLinkDTO(linkType=$linkType, surveyType=$surveyType, linkedObject=$linkedObject, linkParent=$linkParent)"
    }
}
