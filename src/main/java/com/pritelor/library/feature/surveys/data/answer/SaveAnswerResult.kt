/*
 * Reports the outcome of saving one answer: the thrown cause, or the survey id, linked objects and
 * saved answer.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

sealed class SaveAnswerResult {
    data class Error(val reason: Throwable) : SaveAnswerResult()
    data class Success(val surveyId: String, val linkedObjects:List<LinkedObject>, val answer: Answer<*>) : SaveAnswerResult()
}
