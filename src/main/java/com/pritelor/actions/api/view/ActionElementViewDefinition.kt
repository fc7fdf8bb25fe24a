/*
 * Wraps one root element, the model it renders and a style into a view definition, along with
 * layout, padding and margin. The builder gathers these pieces and checks them before it builds.
 */
package com.pritelor.actions.api.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementParent
import com.pritelor.actions.api.view.element.EmptyActionElement

/**
 * A custom definition of a view for any platform.
 *
 * @param action An [ActionModel]
 */
data class ActionElementViewDefinition(
    val action: ActionModel,
    val style: ActionViewStyle,
    val element: ActionElement = EmptyActionElement,
    override val layout: ActionElement.Layout = ActionElement.Layout(),
    override val padding: ActionElement.Padding = ActionElement.Padding(),
    override val margin: ActionElement.Margin = ActionElement.Margin(),
) : ActionElementParent() {
    init {
        listOf(element)
    }

    class Builder : ActionElementParent.Builder<ActionElementViewDefinition>() {
        lateinit var style: ActionViewStyle
        lateinit var action: ActionModel

        /**
         * Checks run in order, so with no children the children error is thrown even if action or
         * style is also missing. Exactly one child is allowed, since single() throws for two or
         * more. Layout, padding and margin come from the parent builder.
         */
        override fun build(): ActionElementViewDefinition {
            require(children.isNotEmpty()) {
                "No children have been added"
            }
            require(::action.isInitialized) {
                "No action has been set"
            }
            require(::style.isInitialized) {
                "No style has been set"
            }
            return ActionElementViewDefinition(
                    action,
                    style,
                    children.single().build(),
                    layout,
                    padding,
                    margin
            )
        }
    }
}
