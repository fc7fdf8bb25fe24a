/*
 * Value describing what a survey is attached to; SurveyRepository takes it to load matching
 * surveys.
 */
package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.data.LinkedObject

data class SurveyLink(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObject?,
    val linkParent: String?,
)
