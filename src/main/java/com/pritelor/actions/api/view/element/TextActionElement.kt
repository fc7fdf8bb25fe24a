/*
 * Describes a text element of title, subtitle or body kind, with alignment and an optional tint.
 * Its builder supplies defaults for every field declared here.
 */
package com.pritelor.actions.api.view.element

data class TextActionElement(
    val type: Type,
    val text: String,
    val textGravity: ActionElement.Gravity,
    val tint: Int?,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElement {
    enum class Type {
        Title,
        Subtitle,
        Text
    }

    class Builder : ActionElement.Builder<TextActionElement>() {
        var text: String? = null
        var tint: Int? = null
        /**
         * Unless the caller overrides them, text is body-styled and vertically centred.
         */
        var textGravity: ActionElement.Gravity = ActionElement.Gravity.CenterVertical
        var type: Type = Type.Text

        /**
         * A text left null becomes an empty string, so none of this builder's own fields can make
         * build fail.
         */
        override fun build(): TextActionElement =
            TextActionElement(type, text ?: "", textGravity, tint, layout, padding, margin)
    }
}
