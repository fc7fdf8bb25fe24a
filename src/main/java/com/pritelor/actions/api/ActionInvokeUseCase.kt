/*
 * Invokes an action on a model, streaming the resulting models back.
 */
package com.pritelor.actions.api

import io.reactivex.Observable

interface ActionInvokeUseCase<T : ActionModel> {
    fun invoke(model: T): Observable<T>
}
