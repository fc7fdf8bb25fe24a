/*
 * Survey question carrying a list of options besides the common SurveyQuestionItem fields.
 */
package com.pritelor.library.feature.surveys.data.survey

data class MultiSelectQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem
