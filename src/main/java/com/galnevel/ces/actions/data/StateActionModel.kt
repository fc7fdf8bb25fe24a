package com.galnevel.ces.actions.data

import com.galnevel.ces.actions.StateActionType
import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier

/**
 * Model representing a state action in a CES session.
 */
data class StateActionModel(
    override val identifier: ObjectIdentifier,
    val imageUrl: String? = null
) : ActionModel {

    /**
     * Always the StateActionType singleton, whatever the identifier.
     */
    override val type: StateActionType = StateActionType
}
