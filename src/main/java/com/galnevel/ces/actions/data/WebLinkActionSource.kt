/*
 * Serves web link action models from the session data source. Lists are either flattened or
 * filtered by id. Lookups that miss fall back to a model with only the identifier, no url and
 * isOpening false.
 */
package com.galnevel.ces.actions.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable

/**
 * Web link action source.
 *  Fetches web link actions ([WebLinkActionModel]) from [CesSessionDataSource].
 */
class WebLinkActionSource(private val cesSessionDataSource: CesSessionDataSource) :
    ActionSource<WebLinkActionModel> {

    override fun observeAll(): Observable<WebLinkActionModel> =
        cesSessionDataSource.webLinkActions.toObservable().flatMap { it.toObservable() }

    override fun fetchById(objectIdentifier: ObjectIdentifier): WebLinkActionModel =
        cesSessionDataSource.getWebLinkAction(objectIdentifier) ?: getById(objectIdentifier)

    /**
     * The filter runs on each list before conversion to Observable, so one filtered list is
     * emitted per source list, and unmatched ids are just missing.
     */
    override fun observeByIds(objectIdentifiers: List<ObjectIdentifier>): Observable<List<WebLinkActionModel>> =
        cesSessionDataSource.webLinkActions.map { it.filter { item -> item.identifier in objectIdentifiers } }
            .toObservable()

    override fun getById(objectIdentifier: ObjectIdentifier): WebLinkActionModel =
        WebLinkActionModel(objectIdentifier)

}
