/*
 * Serves state action models from the session data source under the ActionSource contract. Lookups
 * by id fall back to a bare model holding only the identifier and a null imageUrl, so fetchById
 * never returns null.
 */
package com.galnevel.ces.actions.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable

/**
 * State action source.
 *  Fetches state actions ([StateActionModel]) from [CesSessionDataSource].
 */
class StateActionSource(private val cesSessionDataSource: CesSessionDataSource) :
    ActionSource<StateActionModel> {

    /**
     * Each item emitted from stateActions is a list, and flatMap spreads it into single models.
     */
    override fun observeAll(): Observable<StateActionModel> =
        cesSessionDataSource.stateActions.toObservable().flatMap { it.toObservable() }

    override fun fetchById(objectIdentifier: ObjectIdentifier): StateActionModel =
        cesSessionDataSource.getStateAction(objectIdentifier) ?: getById(objectIdentifier)

    /**
     * Ids are matched by equality, and an id with no model is simply absent from the list.
     */
    override fun observeByIds(objectIdentifiers: List<ObjectIdentifier>): Observable<List<StateActionModel>> =
        cesSessionDataSource.stateActions.toObservable().map { states ->
            states.filter { state -> state.identifier in objectIdentifiers }
        }

    override fun getById(objectIdentifier: ObjectIdentifier): StateActionModel = StateActionModel(objectIdentifier)

}
