/*
 * Outcome of an answer operation: the answers, or a possibly null failure.
 */
package com.pritelor.library.feature.surveys.data.answer

sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswer>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
