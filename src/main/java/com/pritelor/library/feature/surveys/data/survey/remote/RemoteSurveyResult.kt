/*
 * Outcome of one sync: Success carries the version, the flattened links and the surveys, while
 * Error wraps the failure cause.
 */
package com.pritelor.library.feature.surveys.data.survey.remote

import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.Survey

sealed class RemoteSurveyResult {

    data class Success(
        val version: String?,
        val links: List<Link>,
        val surveys: List<Survey>
    ) : RemoteSurveyResult()

    data class Error(
        val reason: Throwable
    ) : RemoteSurveyResult()
}
