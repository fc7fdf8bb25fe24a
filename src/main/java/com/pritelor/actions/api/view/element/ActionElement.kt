/*
 * Declares the contract every action view element meets: a layout, padding and margin, with value
 * types and enums describing them. Builder subclasses hold these as mutable settings and copy them
 * into an immutable element when build() runs.
 */
package com.pritelor.actions.api.view.element

interface ActionElement {
    data class Layout(
        val width: Dimension = Dimension.WrapContent,
        val height: Dimension = Dimension.WrapContent,
        val gravity: Gravity = Gravity.None,
        val priority: Priority = Priority.Required
    )

    data class Padding(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0
    )

    data class Margin(
        val start: Int = 0,
        val top: Int = 0,
        val end: Int = 0,
        val bottom: Int = 0
    )

    enum class Dimension {
        WrapContent,
        MatchParent
    }

    enum class Gravity {
        Start,
        End,
        Top,
        Bottom,
        Center,
        CenterVertical,
        CenterHorizontal,
        None
    }

    enum class Priority {
        Required,
        High,
        Low
    }

    val layout: Layout
    val padding: Padding
    val margin: Margin

    abstract class Builder<T : ActionElement> {
        /**
         * Defaults are wrap-content in both directions, no gravity and Required priority; padding
         * and margin start at zero.
         */
        open var layout: Layout = Layout()
        open var padding: Padding = Padding()
        open var margin: Margin = Margin()

        abstract fun build(): T
    }
}
