/*
 * Immutable button element carrying a style type, an optional icon, a label, an optional action
 * and optional colours, alongside the shared layout, padding and margin. Its Builder starts from a
 * contained button with no icon and no action, and stores whatever the setters give it. Once a
 * label has been set, build() copies those values into a new element. Equality and hashing cover
 * all nine constructor fields.
 */
package com.pritelor.actions.api.view.element

import android.graphics.drawable.Icon
import androidx.annotation.ColorInt
import com.pritelor.actions.api.ActionModel

class ButtonActionElement(
    val type: Type,
    val icon: Icon?,
    val text: String,
    val action: ActionModel?,
    val color: Int?,
    val onColor: Int?,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElement {
    enum class Type {
        Contained,
        Outlined,
        Text
    }

    /**
     * Compares every field; nullable fields count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ButtonActionElement) return false

        if (type != other.type) return false
        if (icon != other.icon) return false
        if (text != other.text) return false
        if (action != other.action) return false
        if (color != other.color) return false
        if (onColor != other.onColor) return false
        if (layout != other.layout) return false
        if (padding != other.padding) return false
        if (margin != other.margin) return false

        return true
    }

    override fun hashCode(): Int {
        // Each nullable field contributes 0 when null, so a button with no icon, action or colours
        // still hashes deterministically; the order follows the constructor.
        var result = type.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + text.hashCode()
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (onColor?.hashCode() ?: 0)
        result = 31 * result + layout.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + margin.hashCode()
        return result
    }

    override fun toString(): String = "ButtonActionElement(type=$type, icon=$icon, text=$text, action=$action, color=$color, onColor=$onColor, layout=$layout, padding=$padding, margin=$margin)"

    class Builder : ActionElement.Builder<ButtonActionElement>() {
        private var type: Type = Type.Contained
        private var icon: Icon? = null
        /**
         * Stays uninitialized until setText runs; build() checks this instead of assuming a
         * default label.
         */
        private lateinit var text: String
        private var action: ActionModel? = null
        private var color: Int? = null
        private var onColor: Int? = null

        fun setType(type: Type) {
            this.type = type
        }

        fun setIcon(icon: Icon?) {
            this.icon = icon
        }

        fun setText(text: String) {
            this.text = text
        }

        fun setAction(action: ActionModel?) {
            this.action = action
        }

        fun setColor(@ColorInt color: Int?) {
            this.color = color
        }

        /**
         * Stores onColor; passing null clears it, as with the other nullable setters.
         */
        fun setOnColor(color: Int?) {
            this.onColor = color
        }

        override fun build(): ButtonActionElement {
            // Without a label, build() throws IllegalArgumentException with this message instead
            // of failing later on an uninitialized property access.
            require(this::text.isInitialized) { "No button text has been set" }

            return ButtonActionElement(
                type = type,
                icon = icon,
                text = text,
                action = action,
                color = color,
                onColor = onColor,
                layout = layout,
                padding = padding,
                margin = margin
            )
        }

    }
}
