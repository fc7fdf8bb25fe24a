/*
 * Reports, at each subscription, whether the attendee API has a sync account, as a single-item
 * Observable. The class and its method are open, so they can be overridden.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class LoginInteractor(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {

    open fun isLogged(): Observable<Boolean> {
        return Single.create<Boolean> { emitter ->
            emitter.onSuccess(attendeeApi.hasSyncAccount())
        }.toObservable()
    }
}
