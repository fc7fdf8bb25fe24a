/*
 * Reports whether the attendee API has a sync account. Single.create defers the check until
 * subscription, so each subscriber triggers a fresh call and receives one Boolean.
 */
package com.pritelor.library.feature.surveys.domain

import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class LoginInteractor(private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()) {
    open fun observeLoggedIn(): Observable<Boolean> {
        return Single.create<Boolean> { emitter -> emitter.onSuccess(attendeeApi.hasSyncAccount()) }
            .toObservable()
    }
}
