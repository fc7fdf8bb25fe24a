/*
 * Base for container elements; its Builder keeps child builders in insertion order, and
 * buildChildren() builds each one in that order when the parent builds.
 */
package com.pritelor.actions.api.view.element

abstract class ActionElementParent : ActionElement {
    abstract class Builder<T : ActionElementParent> : ActionElement.Builder<T>() {
        val children: MutableList<ActionElement.Builder<*>> = mutableListOf()

        fun <T : ActionElement.Builder<*>> addElement(
            element: T
        ) {
            children.add(element)
        }

        protected fun buildChildren() = children.map {
            it.build()
        }
    }
}
