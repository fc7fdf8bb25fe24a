/*
 * Registry extensions that look up the provider for an action's type and delegate view and
 * take-over decisions to it. When no provider, adapter or renderer is found, each extension falls
 * back to a default result.
 */
package com.pritelor.actions

import android.app.Activity
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition

public fun ActionRegistry.createViewDefinition(
    style: ActionViewStyle,
    action: ActionModel
): ActionElementViewDefinition {
    // Falls back to a plain definition built from the action and style when the type has no
    // provider, or when its adapter is missing or is not an ActionViewAdapter.
    return (getProvider(action.type)?.actionViewAdapter as? ActionViewAdapter<ActionModel>)
        ?.createDefinition(action, style)
        ?: ActionElementViewDefinition(action, style)
}

public fun ActionRegistry.canTakeOver(action: ActionModel): Boolean {
    return (getProvider(action.type)?.takeOverRender as? ActionTakeOverRender<ActionModel>)
        ?.canTakeOver(action) ?: false
}

public fun ActionRegistry.takeOverIfPossible(
    activity: Activity,
    action: ActionModel,
    callback: (ActionModel) -> Unit
) : Boolean {
    val takeOverRender = (getProvider(action.type)?.takeOverRender as? ActionTakeOverRender<ActionModel>)
    // Returns true only after takeOver has been called. A missing renderer, or canTakeOver
    // returning false, returns false and never invokes the callback.
    return if(takeOverRender?.canTakeOver(action) == true) {
        takeOverRender.takeOver(activity, action, callback)
        true
    } else {
        false
    }
}
