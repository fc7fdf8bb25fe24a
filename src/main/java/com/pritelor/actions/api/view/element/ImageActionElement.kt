/*
 * Immutable image element holding a size type, an icon, optional alternative text and an optional
 * tint, with the shared layout, padding and margin. Its Builder defaults to the Icon type with no
 * alt text or tint and requires an image before build(). It then copies its settings into a new
 * element. Equality and hashing cover all seven fields.
 */
package com.pritelor.actions.api.view.element

import android.graphics.drawable.Icon
import androidx.annotation.ColorInt

class ImageActionElement(
    val imageType: Type,
    val image: Icon,
    val altText: String?,
    @ColorInt val tint: Int?,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElement {

    enum class Type {
        Icon,
        Small,
        Large
    }

    /**
     * Compares all seven fields, so two images that differ only in tint or alt text are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageActionElement) return false

        if (imageType != other.imageType) return false
        if (image != other.image) return false
        if (altText != other.altText) return false
        if (tint != other.tint) return false
        if (layout != other.layout) return false
        if (padding != other.padding) return false
        if (margin != other.margin) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageType.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + (altText?.hashCode() ?: 0)
        // An Int's hash is its own value, so the tint is added directly and null adds 0.
        result = 31 * result + (tint ?: 0)
        result = 31 * result + layout.hashCode()
        result = 31 * result + padding.hashCode()
        result = 31 * result + margin.hashCode()
        return result
    }

    override fun toString(): String = "ImageActionElement(imageType=$imageType, image=$image, altText=$altText, tint=$tint, layout=$layout, padding=$padding, margin=$margin)"

    class Builder : ActionElement.Builder<ImageActionElement>() {
        private var imageType: Type = Type.Icon
        /**
         * Has no default; build() fails until setImage has been called.
         */
        private lateinit var image: Icon
        private var altText: String? = null
        /**
         * Holds a packed ARGB colour int, as the ColorInt annotation marks; null leaves it unset.
         */
        @ColorInt
        private var tint: Int? = null

        fun setImageType(type: Type) {
            this.imageType = type
        }

        fun setImage(image: Icon) {
            this.image = image
        }

        fun setAltText(altText: String?) {
            this.altText = altText
        }

        fun setTint(@ColorInt tint: Int?) {
            this.tint = tint
        }

        override fun build(): ImageActionElement {
            // A missing image makes build() throw IllegalArgumentException with this message.
            require(this::image.isInitialized) { "No image has been set" }

            return ImageActionElement(
                imageType = imageType,
                image = image,
                altText = altText,
                tint = tint,
                layout = layout,
                padding = padding,
                margin = margin
            )
        }
    }
}
