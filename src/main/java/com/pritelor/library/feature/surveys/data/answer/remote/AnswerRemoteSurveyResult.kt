/*
 * Outcome of a remote answer call: Success carries an optional data version and the surveys, and
 * Error carries the cause.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer

sealed class AnswerRemoteSurveyResult {
    data class Success(
        val version: String?,
        val surveys: List<SurveyAnswer>
    ) : AnswerRemoteSurveyResult()

    data class Error(val reason: Throwable) : AnswerRemoteSurveyResult()
}
