/*
 * Describes a progress indicator (a spinner or a bar) with accessibility text, an optional
 * percentage and an optional tint. The builder checks that alt text is present and that progress
 * is in range before it creates the element.
 */
package com.pritelor.actions.api.view.element

class ProgressActionElement(
    val type: Type,
    val altText: String,
    val progress: Int?,
    val tint: Int?,
    override val layout: ActionElement.Layout,
    override val padding: ActionElement.Padding,
    override val margin: ActionElement.Margin
) : ActionElement {
    enum class Type {
        SpinnerIcon,
        SpinnerSmall,
        SpinnerLarge,
        BarIndeterminate,
        BarDeterminate
    }

    class Builder : ActionElement.Builder<ProgressActionElement>() {
        /**
         * Unlike altText, the type has a default, so a builder that never sets it still yields an
         * icon-sized spinner.
         */
        var type: Type = Type.SpinnerIcon
        lateinit var altText: String
        var progress: Int? = null

        var tint: Int? = null
        override fun build(): ProgressActionElement {
            // Alt text is the only required field, and build fails here when it is unset.
            require(::altText.isInitialized) { "No alt text set on the progress bar" }
            // A null progress skips the range check. A set value is checked against the inclusive
            // range 0..100, so 0 and 100 pass while 150 or -1 makes build throw.
            return ProgressActionElement(
                type,
                altText,
                progress?.also { progress ->
                    require(progress in 0..100) { "$progress is not in the range [0,100]" }
                },
                tint,
                layout,
                padding,
                margin
            )
        }
    }
}
