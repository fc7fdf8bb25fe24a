/*
 * Loads interest action models from InterestsRepository and wraps each found interest in the
 * Toggle state. Single lookups block the calling thread on the repository call. Streams come
 * either directly from the repository's Rx observable or from its coroutine flow converted to Rx.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestsRepository
import io.reactivex.Observable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.runBlocking

class InterestActionSource(
    private val interestRepo: InterestsRepository
) : ActionSource<InterestActionModel> {

    override fun fetchById(objectIdentifier: ObjectIdentifier): InterestActionModel =
        runBlocking {
            // An interest that cannot be found is reported with an error state
            interestRepo.findInterest(objectIdentifier)?.let { interest ->
                InterestActionModel(interest, InterestActionState.Toggle)
            } ?: InterestActionModel(Interest(objectIdentifier), InterestActionState.Error(null))
        }

    /**
     * Builds an Unset model around a bare Interest made from the identifier, with no repository
     * lookup.
     */
    override fun getById(objectIdentifier: ObjectIdentifier): InterestActionModel =
        InterestActionModel(Interest(objectIdentifier), InterestActionState.Unset)

    /**
     * Maps on the repository's Rx stream directly, whereas observeByIds starts from a coroutine
     * flow.
     */
    override fun observeAll(): Observable<InterestActionModel> =
        interestRepo.observeInterests()
            .map { interest -> InterestActionModel(interest, InterestActionState.Toggle) }

    /**
     * buffer(1) emits each model as a single-element list as soon as it arrives.
     */
    override fun observeByIds(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionModel>> =
        interestRepo.watchInterests(objectIdentifiers)
            .map { interest -> InterestActionModel(interest, InterestActionState.Toggle) }
            .asObservable()
            .buffer(1)

}
