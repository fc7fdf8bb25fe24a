/*
 * Pairs an interest with its action state and gives the framework the identifier and action type
 * that every action model must expose.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.InterestActionType
import com.pritelor.interests.feature.data.Interest

data class InterestActionModel internal constructor(
    internal val interest: Interest,
    internal val state: InterestActionState
) : ActionModel {

    /**
     * Taken once from the interest at construction, so the model's identifier matches the interest
     * it wraps.
     */
    override val identifier: ObjectIdentifier = interest.objectIdentifier

    override val type: ActionType
        get() = InterestActionType

}
