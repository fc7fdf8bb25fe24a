/*
 * Partial updates that each turn the previous ScheduleViewState into the next one through reduce.
 * Loading, Empty and Error build a fresh state from defaults. The data, position, take-over and
 * auth updates copy the previous state and change only their own fields. Only Data and
 * AuthStateChange set dataChanged to true; all other partial states leave it false.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.view.model.AuthState
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialScheduleViewState : MviPartialState<ScheduleViewState>(),
    Serializable {

    // Stateless subclasses compare equal by their type alone.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return javaClass == other?.javaClass
    }

    /**
     * Matches equals, so two Loading instances hash alike.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    class Loading : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Replaces the whole state, so data, position data, take-over actions and auth state
            // fall back to defaults, and auth becomes NOT_AUTHENTICATED.
            return ScheduleViewState(loading = true)
        }
    }

    class Empty : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // All defaults: no data, no error, not loading.
            return ScheduleViewState()
        }
    }

    data class Error(val reason: Throwable) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Keeps only the error, so loading is false and earlier data is dropped.
            return ScheduleViewState(error = reason)
        }
    }

    data class Data(
        val data: ScheduleDataViewModel,
        val positionUpdater: PositionUpdater,
        val authState: AuthState
    ) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // With no position data yet the state is rebuilt. Positions are computed from scratch
            // with no previous position, and any take-over actions or errors are dropped.
            return if (previousState.positionData == null) {
                ScheduleViewState(
                    data = data,
                    positionData = positionUpdater.createPositionData(data, null),
                    dataChanged = true,
                    authState = authState
                )
            } else {
                // Later loads keep the existing position data and take-over actions while
                // replacing the data and clearing loading and error.
                previousState.copy(
                    loading = false,
                    data = data,
                    error = null,
                    dataChanged = true,
                    authState = authState
                )
            }
        }
    }

    data class Position(val positionUpdater: PositionUpdater) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Recomputes positions from the current data and previous positions, and leaves
            // dataChanged false.
            return previousState.copy(
                positionData = positionUpdater.createPositionData(
                    previousState.data,
                    previousState.positionData
                ),
                dataChanged = false
            )
        }
    }

    data class AddTakeOverAction(val actionModel: ActionModel) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Set addition, so adding an action already held leaves the set unchanged.
            return previousState.copy(
                dataChanged = false,
                takeOverActions = previousState.takeOverActions + actionModel
            )
        }
    }

    data class ActiveActionTakeOver(val actionModel: ActionModel) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // The action is set active without checking that it is in takeOverActions.
            return previousState.copy(
                dataChanged = false,
                activeTakeOverAction = actionModel
            )
        }
    }

    data class TakeOverActionConsumed(val actionModel: ActionModel) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Clears the active action only when it is the one consumed. The action is removed
            // from the set either way, and removing one that is not held changes nothing.
            return if (previousState.activeTakeOverAction == actionModel) {
                previousState.copy(
                    dataChanged = false,
                    activeTakeOverAction = null,
                    takeOverActions = previousState.takeOverActions - actionModel
                )
            } else {
                previousState.copy(
                    dataChanged = false,
                    takeOverActions = previousState.takeOverActions - actionModel
                )
            }
        }
    }

    data class AuthStateChange(val newAuthState: AuthState) : PartialScheduleViewState() {

        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Null data stays null. Pages without an auth state keep null, and every other page
            // takes newAuthState; for example, page auth states [X, null] become [newAuthState,
            // null].
            val newData = previousState.data?.let {
                val newPages = it.pages.map { pageViewModels ->
                    pageViewModels.copy(authState = pageViewModels.authState?.let { newAuthState })
                }
                it.copy(pages = newPages)
            }

            return previousState.copy(
                data = newData,
                dataChanged = true,
                authState = newAuthState
            )
        }

    }
}
