/*
 * Flat storage form of one survey item, with its options and parameters kept as JSON text.
 */
package com.pritelor.library.feature.surveys.data.survey

data class RawSurveyItem(
    val id: String,
    val title: String,
    val type: String,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val parameters: String?
)
