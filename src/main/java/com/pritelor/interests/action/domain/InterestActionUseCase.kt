/*
 * Turns one interest action into an Observable of action copies. Unset and locked-interest actions
 * are echoed once, and Reset comes back once as Toggle. Any other action emits Loading, then one
 * copy per value from updateToNextValue, or an Error copy if that flow fails. Nothing runs until
 * the Observable is subscribed.
 */
package com.pritelor.interests.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.domain.InterestUseCase
import io.reactivex.Observable
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asObservable

internal class InterestActionUseCase(
    private val interestUseCase: InterestUseCase
) : ActionInvokeUseCase<InterestActionModel> {

    override fun invoke(action: InterestActionModel): Observable<InterestActionModel> {
        return flow {
            if (action.state == InterestActionState.Unset) {
                emit(action)
                return@flow
            }
            if (action.state == InterestActionState.Reset) {
                emit(action.copy(state = InterestActionState.Toggle))
                return@flow
            }
            // This check comes after the state checks, so a locked interest in Unset or Reset
            // state still takes those branches.
            if (action.interest.status == InterestStatus.Locked) {
                emit(action)
                return@flow
            }
            emit(action.copy(state = InterestActionState.Loading))
            interestUseCase
                .updateToNextValue(action.interest)
                .catch {
                    // Emitted to the outer action flow, not to the interest flow
                    emit(action.copy(state = InterestActionState.Error(it)))
                }.collect {
                    // The copy is made from the incoming action, not the Loading one, so each
                    // update carries the original state again.
                    emit(action.copy(interest = it))
                }
        }.asObservable()
    }
}
