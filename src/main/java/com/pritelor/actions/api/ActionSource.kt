package com.pritelor.actions.api

import com.pritelor.core.model.ObjectIdentifier

import io.reactivex.Observable

/**
 * A source that repository that includes all the neccessary functionality to
 * update action models in a 'normal' way.
 */
interface ActionSource<T : ActionModel> {
    /**
     * Gets a model by its ObjectIdentifier.
     * It does not have to contain all the underlying properties.
     * @param id A unique identifier of the model.
     * @return The full action model.
     */
    fun getById(id: ObjectIdentifier): T

    /**
     * Fetch a model by its id. That means the model is fully updated from the source of truth and does
     * not leech of a local cache in any way.
     */
    @Throws(InterruptedException::class)
    fun fetchById(id: ObjectIdentifier): T

    /**
     * Observes action models by their [ObjectIdentifier]
     * @param ids A list of [ObjectIdentifier]'s to load and observe
     * @return Whenever any model is added, removed or updated on the repository, a new list with the current status is emitted.
     */
    fun observeByIds(ids: List<ObjectIdentifier>): Observable<List<T>>

    /**
     * @return An [Observable] which gets updated whenever
     * any of the action models get updated.
     */
    fun observeAll(): Observable<T>
}
