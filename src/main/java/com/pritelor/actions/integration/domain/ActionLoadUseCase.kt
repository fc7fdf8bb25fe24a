/*
 * Streams the actions that every registered source exposes for a list of objects, merging the
 * updates from all sources into one stream.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

open class ActionLoadUseCase(actionsRegistry: ActionRegistry) {

    protected open val registry = actionsRegistry


    open fun getActions(actionTypes: Set<ActionType>, objectIdentifiers: List<ObjectIdentifier>): Observable<List<ActionModel>> {
        // Each emission is one source's list, not a combined list. A source that errors instead
        // emits a single empty list and completes, so the other sources keep streaming.
        return actionTypes
            .mapNotNull { registry.getProvider(it)?.actionSource }
            .let { Observable.fromIterable(it) }
            .flatMap { source -> source.observeByIds(objectIdentifiers).map { it as List<ActionModel> }.onErrorReturnItem(listOf()) }
    }
}
