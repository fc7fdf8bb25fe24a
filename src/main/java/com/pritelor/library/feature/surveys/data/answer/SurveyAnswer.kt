/*
 * Groups the answers given to one survey for its linked objects, with a flag for whether they were
 * submitted.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

data class SurveyAnswer(val surveyId: String,
                        val linkedObjects: List<LinkedObject>,
                        val submitted: Boolean,
                        val answers: List<Answer<*>>)
