/*
 * Looks up the action source registered for each requested action type and fetches one default
 * action per source for a single object.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.Single

open class ActionDefaultUseCase(actionsRegistry: ActionRegistry) {
    protected open val registry = actionsRegistry

    open fun getDefaultActions(actionTypes: Set<ActionType>, objectIdentifier: ObjectIdentifier): Single<List<ActionModel>> {

        // Types with no provider or no source are dropped. Each remaining source's getById result
        // is collected by toList into a Single, and an empty set yields an empty list. An
        // exception from any getById fails the whole Single.
        return actionTypes
            .mapNotNull { registry.getProvider(it)?.actionSource }
            .let { Observable.fromIterable(it) }
            .map {it.getById(objectIdentifier)}
            .toList()
    }
}
