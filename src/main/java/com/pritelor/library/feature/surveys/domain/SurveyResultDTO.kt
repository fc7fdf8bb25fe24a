/*
 * Wraps a survey load outcome as either a list of surveys or an error, so callers branch over
 * exactly two cases.
 */
package com.pritelor.library.feature.surveys.domain

sealed class SurveyResultDTO {
    class Success(val surveys: List<SurveyDTO>) : SurveyResultDTO() {
        override fun equals(other: Any?) = when {
            this === other -> true
            other is Success -> {
                surveys == other.surveys
            }
            else -> false
        }

        override fun hashCode(): Int {
            return surveys.hashCode()
        }

        override fun toString(): String {
            return "Success(surveys=$surveys)"
        }

    }

    /**
     * reason is nullable: two Errors with null reasons are equal and hash to 0, while non-null
     * reasons compare by Throwable equality, which defaults to identity.
     */
    class Error(val reason: Throwable?) : SurveyResultDTO() {
        override fun equals(other: Any?) = when {
            this === other -> true
            other is Error -> {
                reason == other.reason
            }
            else -> false
        }

        override fun hashCode(): Int {
            return reason?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Error(reason=$reason)"
        }

    }

}
