/*
 * Models schedule screen intents as subclasses of one sealed type, so a when over them can be
 * exhaustive; Load carries no data, while the others carry the position, action or auth state they
 * concern.
 */
package com.pritelor.library.feature.schedule.view.intent

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.view.model.AuthState
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.mvi.intent.MviIntent

/**
 * Defines the set of possible intents for MVI schedules.
 */
sealed class MviScheduleIntent : MviIntent {
    object Load : MviScheduleIntent()

    data class UpdatePosition(val position: PositionViewModel) : MviScheduleIntent()

    data class Action(val actionModel: ActionModel) : MviScheduleIntent()

    data class ActiveTakeOverAction(val actionModel: ActionModel) : MviScheduleIntent()

    data class ConsumeTakeOverAction(
            val takeOverAction: ActionModel,
            val nextAction: ActionModel
    ) : MviScheduleIntent()

    data class AuthChange(val state: AuthState) : MviScheduleIntent()

    /**
     * Equality here depends only on the runtime class; the data subclasses still generate their
     * own property-based equals, because this override is not final, so it governs Load.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
