package com.pritelor.actions.api

import com.pritelor.actions.api.view.ActionElementViewDefinition

/**
 * Creates a function that returns an ActionElementViewDefinition [A -> ActionElementViewDefinition<A>] whenever any of the
 * properties of an [A : ActionModel] instance get updated.
 * <p>
 * It must be customizable to any style and be generic to any [ActionModel] that shares the same [ActionType].
 */
interface ActionViewAdapter<T : ActionModel> {
    /**
     * Creates a view definition for the given type.
     */
    fun createDefinition(model: T, style: ActionViewStyle): ActionElementViewDefinition
}
