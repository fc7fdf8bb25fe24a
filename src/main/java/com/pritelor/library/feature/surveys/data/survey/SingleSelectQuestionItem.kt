/*
 * Single-choice question holding its selectable options, built and flattened by
 * SurveyItemTransformer.
 */
package com.pritelor.library.feature.surveys.data.survey

data class SingleSelectQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem
