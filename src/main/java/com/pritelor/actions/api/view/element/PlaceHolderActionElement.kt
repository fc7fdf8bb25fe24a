/*
 * Describes a placeholder element by its placeholder kind, along with the layout, padding and
 * margin it shares with other action elements. The nested builder fills in mutable properties and
 * produces the immutable data class.
 */
package com.pritelor.actions.api.view.element

data class PlaceHolderActionElement(
    val type: Type,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElement {
    enum class Type {
        Icon,
        ImageSmall,
        ImageLarge,
        Text,
        TextTitle,
        TextSubtitle
    }

    class Builder : ActionElement.Builder<PlaceHolderActionElement>() {
        lateinit var type: Type
        override fun build(): PlaceHolderActionElement {
            // The type has no default value. Calling build before assigning it throws
            // IllegalArgumentException with this message, rather than the error an uninitialized
            // lateinit read would give.
            require(::type.isInitialized) { "No placeholder type has been set" }
            return PlaceHolderActionElement(
                type,
                layout,
                padding,
                margin
            )
        }
    }
}
