/*
 * Invoking a state action changes nothing: it echoes the given model back as a one-item
 * Observable.
 */
package com.galnevel.ces.actions.domain

import com.galnevel.ces.actions.data.StateActionModel
import com.pritelor.actions.api.ActionInvokeUseCase
import io.reactivex.Observable

/**
 * State action use case.
 */
class StateActionUseCase : ActionInvokeUseCase<StateActionModel> {

    override fun invoke(action: StateActionModel): Observable<StateActionModel> =
        Observable.just(action)
}
