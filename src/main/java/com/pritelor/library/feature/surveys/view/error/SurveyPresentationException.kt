/*
 * An exception with a required message and an optional cause, compared by value.
 */
package com.pritelor.library.feature.surveys.view.error

data class SurveyPresentationException(override val message: String, override val cause: Throwable?) : Exception(message, cause)
