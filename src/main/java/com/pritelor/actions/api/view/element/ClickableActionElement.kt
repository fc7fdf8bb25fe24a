/*
 * Container holding an optional wrapped element and an optional action next to the shared layout,
 * padding and margin; it has no builder of its own, so instances come from its constructor.
 */
package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel

/**
 * Wraps an element so that pressing it invokes the action.
 */
class ClickableActionElement(
    val element: ActionElement?,
    val action: ActionModel?,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElementParent() {

    /**
     * Equality, and hashing below, look only at element and action.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClickableActionElement) return false

        if (element != other.element) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = element?.hashCode() ?: 0
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "ClickableActionElement(element=$element, action=$action)"
}
