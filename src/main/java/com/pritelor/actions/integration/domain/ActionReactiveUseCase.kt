/*
 * Merges the observeAll streams of the sources registered for the requested action types into a
 * single stream of action updates.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import io.reactivex.Observable

open class ActionReactiveUseCase (
    actionsRegistry: ActionRegistry
) {

    protected open val registry = actionsRegistry

    open fun getUpdates(actionTypes: Set<ActionType>) : Observable<ActionModel> {
        // Because of flatMap, the merged stream ends with an error as soon as any source errors,
        // and it completes only after every source has completed.
        return actionTypes
            .mapNotNull { registry.getProvider(it)?.actionSource }
            .let { Observable.fromIterable(it) }
            .flatMap { it.observeAll() }
    }
}
