/*
 * Contract exposing the current authentication state as a read-only property.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.library.feature.schedule.view.model.AuthState

interface AuthUseCase {
    val authState: AuthState
}
