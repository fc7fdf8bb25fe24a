/*
 * Contract for MVI states exposing loading flag, error and data.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.mvi.model.MviState

interface MviDataState<VM> : MviState {

    val isLoading: Boolean

    val error: Throwable?

    val data: VM?
}
