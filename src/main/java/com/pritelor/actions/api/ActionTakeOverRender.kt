package com.pritelor.actions.api

import android.app.Activity

/**
 * Renderer that can take over with a view or something (intent, photo selection, etc) before actually triggering the final action.
 */
interface ActionTakeOverRender<T : ActionModel> {
    /**
     * Invoke the take over render
     */
    fun takeOver(activity: Activity, model: T, complete: (T) -> Unit)

    /**
     * Whether a take over render should be invoked at all
     */
    fun canTakeOver(model: T): Boolean
}
