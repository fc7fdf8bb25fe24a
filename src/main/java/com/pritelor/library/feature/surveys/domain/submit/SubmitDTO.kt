/*
 * Request and result shape: survey id, linked objects and a submitted flag.
 */
package com.pritelor.library.feature.surveys.domain.submit

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

data class SubmitDTO(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectDTO>,
    val submitted: Boolean
)
