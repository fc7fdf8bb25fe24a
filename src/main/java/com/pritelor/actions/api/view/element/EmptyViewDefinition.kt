/*
 * Builds an ActionElementViewDefinition by passing the given action and view style straight to its
 * constructor.
 */
package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition

fun createViewDefinition(action: ActionModel, actionViewStyle: ActionViewStyle) =
    ActionElementViewDefinition(action, actionViewStyle)
