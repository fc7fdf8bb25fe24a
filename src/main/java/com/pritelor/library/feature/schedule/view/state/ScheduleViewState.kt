/*
 * Immutable schedule view state that PartialScheduleViewState reducers copy or rebuild. loading
 * and dataChanged stay private behind isLoading and isDataChanged.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.view.model.AuthState
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel

data class ScheduleViewState(
    private val loading: Boolean = false,
    override val data: ScheduleDataViewModel? = null,
    override val error: Throwable? = null,
    val positionData: PositionDataViewModel? = null,
    private val dataChanged: Boolean = false,
    val activeTakeOverAction: ActionModel? = null,
    val takeOverActions: Set<ActionModel> = emptySet(),
    val authState: AuthState = AuthState.NOT_AUTHENTICATED
) : MviDataState<ScheduleDataViewModel> {

    override val isLoading: Boolean
        get() = loading

    /**
     * True only right after a Data or AuthStateChange reduce.
     */
    val isDataChanged: Boolean
        get() = dataChanged

}
