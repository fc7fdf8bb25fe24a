/*
 * Reports the auth state from whether the shared AttendeeApi instance has a sync account, checked
 * again on every read.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.view.model.AuthState
import com.selbero.azimov.services.AttendeeApi

open class DefaultAuthUseCase : AuthUseCase {
    override val authState: AuthState
        get() {
            val attendeeApi = AttendeeApi.getInstance()
            return if (attendeeApi.hasSyncAccount()) AuthState.AUTHENTICATED else AuthState.NOT_AUTHENTICATED
        }
}
