/*
 * Question item that, besides the shared item fields, carries a list of SurveyItemOption choices.
 */
package com.pritelor.library.feature.surveys.data.survey

data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>,
) : SurveyQuestionItem
