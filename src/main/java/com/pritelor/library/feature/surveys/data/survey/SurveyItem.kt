package com.pritelor.library.feature.surveys.data.survey

/**
 * One item of a survey, as stored and synced.
 */
interface SurveyItem {
    val id: String
    val title: String
    val externalId: String?
    val active: Boolean
}
