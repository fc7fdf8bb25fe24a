/*
 * Survey question holding a rating range from minValue to maxValue, with minText and maxText
 * labels and an optional default and increment.
 */
package com.pritelor.library.feature.surveys.data.survey

data class RatingQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int?,
    val increment: Int?
) : SurveyQuestionItem
