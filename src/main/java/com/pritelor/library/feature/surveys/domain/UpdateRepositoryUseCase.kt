/*
 * Contract for refreshing the survey repository and streaming the errors it reports.
 */
package com.pritelor.library.feature.surveys.domain

import io.reactivex.Flowable

interface UpdateRepositoryUseCase {
    fun updateRepository(): Flowable<SurveyResultDTO.Error>
}
