/*
 * A survey load yields either a survey list or a failure whose cause may be null.
 */
package com.pritelor.library.feature.surveys.data.survey

sealed class SurveyResult {
    data class Success(val surveys: List<Survey>) : SurveyResult()
    data class Error(val reason: Throwable?) : SurveyResult()
}
