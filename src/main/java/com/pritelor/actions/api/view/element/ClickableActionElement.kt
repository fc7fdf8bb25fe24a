package com.pritelor.actions.api.view.element

import com.pritelor.actions.api.ActionModel

/**
 * Has no constructor arguments and only private setters. Reading layout, padding or margin before
 * assignment throws UninitializedPropertyAccessException.
 */
class ClickableActionElement : ActionElementParent() {
    override lateinit var layout: ActionElement.Layout
        private set
    override lateinit var padding: ActionElement.Padding
        private set
    override lateinit var margin: ActionElement.Margin
        private set
    var element: ActionElement? = null
        private set
    var action: ActionModel? = null
        private set

    /**
     * Only element and action are compared. Instances differing just in layout, padding or margin
     * are equal and hash alike.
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
