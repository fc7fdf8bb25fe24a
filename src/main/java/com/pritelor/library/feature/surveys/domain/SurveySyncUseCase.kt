/*
 * Runs a survey sync only when the survey config is enabled and the attendee API reports a sync
 * account, passing on the repository update's error items.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.SurveyConfig
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class SurveySyncUseCase(
    private val repositoryUseCase: UpdateRepositoryUseCase,
    private val config: SurveyConfig
) {
    /**
     * If either check fails, the stream completes empty, and any thrown error becomes one Error
     * item.
     */
    open fun syncSurveys(attendeeApi: AttendeeApi = AttendeeApi.getInstance()): Observable<SurveyResultDTO.Error> = Single
        .create<Boolean> { it.onSuccess(config.isEnabled()) }
        .toObservable()
        .filter { it }
        .filter { attendeeApi.hasSyncAccount() }
        .flatMap { repositoryUseCase.updateRepository().toObservable() }
        .onErrorReturn { SurveyResultDTO.Error(it) }
}
