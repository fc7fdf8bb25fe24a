/*
 * Outcome of a submit: Success holds the resulting DTO, and Error holds a possibly null cause.
 */
package com.pritelor.library.feature.surveys.domain.submit

sealed class SubmitResultDTO {
    data class Success(val submitSurveyDTO: SubmitDTO) : SubmitResultDTO()
    data class Error(val reason: Throwable?) : SubmitResultDTO()
}
