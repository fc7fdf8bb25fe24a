package com.pritelor.library.feature.surveys.domain

/**
 * One item of a survey as the screen shows it.
 */
interface SurveyItemDTO {
    val id: String
    val title: String
}
