/*
 * Question item with the shared item fields and no option list, unlike TrueFalseQuestionItem.
 */
package com.pritelor.library.feature.surveys.data.survey

data class TextQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
) : SurveyQuestionItem
