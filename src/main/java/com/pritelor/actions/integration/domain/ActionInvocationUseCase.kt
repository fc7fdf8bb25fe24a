/*
 * Runs an action by handing it to the invoke use case of the provider registered for the action's
 * own type.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import io.reactivex.Observable

open class ActionInvocationUseCase(actionsRegistry: ActionRegistry) {

    protected open val registry = actionsRegistry

    open fun invokeAction(action: ActionModel): Observable<ActionModel> {
        // The generic argument is erased, so the as? cast checks only the interface. A missing
        // provider or use case produces an error Observable instead of a null.
        return (registry.getProvider(action.type)?.invokeUseCase as? ActionInvokeUseCase<ActionModel>)?.invoke(action) ?: Observable.error(IllegalArgumentException("Unknown action"))
    }

}
