/*
 * Immutable container of built child elements laid out in one orientation. Its Builder collects
 * child builders through the parent builder and defaults to the full parent width. On build() it
 * turns each child builder into an element. Equality, hashing and the text form cover every
 * constructor field.
 */
package com.pritelor.actions.api.view.element

class ActionElementRowLayout(
    val children: List<ActionElement>,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin,
    val orientation: Orientation
) : ActionElementParent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionElementRowLayout) return false

        if (children != other.children) return false
        if (layout != other.layout) return false
        if (padding != other.padding) return false
        if (margin != other.margin) return false
        if (orientation != other.orientation) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields combine in constructor order with multiplier 31, over the same fields equals
        // compares, so equal layouts hash alike.
        var result = children.hashCode()
        result = 31 * result + layout.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + margin.hashCode()
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String = "ActionElementRowLayout(children=$children, " +
        "layout=$layout, " +
        "padding=$padding, " +
        "margin=$margin, " +
        "orientation=$orientation)"

    enum class Orientation {
        Vertical,
        Horizontal
    }

    class Builder : ActionElementParent.Builder<ActionElementRowLayout>() {
        /**
         * Overrides the base default so a row fills the parent's width; height, gravity and
         * priority keep their base defaults.
         */
        override var layout: ActionElement.Layout =
            ActionElement.Layout(
                width = ActionElement.Dimension.MatchParent
            )
        private var orientation: Orientation = Orientation.Horizontal

        override fun build(): ActionElementRowLayout {
            // An empty row is rejected with IllegalArgumentException before any child is built.
            require(children.isNotEmpty())

            return ActionElementRowLayout(
                children = buildChildren(),
                layout = layout,
                padding = padding,
                margin = margin,
                orientation = orientation
            )
        }
    }
}
