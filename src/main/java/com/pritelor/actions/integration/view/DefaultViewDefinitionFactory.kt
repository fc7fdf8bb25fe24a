/*
 * Turns an action and a display size into a tree of view elements. Each public method switches on
 * ActionViewStyle, picks one layout recipe, fills an ActionElementViewDefinition.Builder inside
 * apply and returns the result of build(). The label, colours and icon resource come from the
 * ViewDefinitionStyle passed in. The ActionModel is always stored on the definition, and in the
 * Small final view it is also attached to the button when the style is enabled. The factory has no
 * fields, so calls keep no state between them and can be made in any order.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.drawable.Icon
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement

/**
 * Builds three kinds of definition for each ActionViewStyle. createDefinition gives a placeholder
 * skeleton with no content, createDefinitionWithStyle gives a spinner view, and createDefinitionInContext gives the
 * final view, whose icon is loaded through a Context. The three keep closely matching spacing per
 * style. For example, Large is always a full-size, vertically centred row holding an icon with 8
 * units around it, then a text with 16 units above and below.
 */
internal class DefaultViewDefinitionFactory : ViewDefinitionFactory {
    /**
     * Builds a skeleton of placeholder blocks shaped like the content for the given style. One row
     * builder is shaped by the when, then added as the definition's only top-level element, and
     * finally the requested style and action are recorded on the definition.
     */
    override fun createDefinition(
        action: ActionModel,
        style: ActionViewStyle,
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            // The row builder is created before the when and added only after it, so every branch
            // configures the same object; it is handed to addElement as a builder, not as a built
            // element.
            val placeholderLayout = ActionElementRowLayout.Builder()

            when (style) {
                // Icon skeleton: a centred row with one icon-shaped placeholder inset by 4 units
                // of padding on every side, where the spinner and final icon use a 4-unit margin
                // instead.
                ActionViewStyle.Icon -> {
                    placeholderLayout.apply {
                        layout = ActionElement.Layout(
                                gravity = ActionElement.Gravity.Center,
                            )

                        addElement( // Icon
                            element = PlaceHolderActionElement.Builder().apply {
                                type = PlaceHolderActionElement.Type.Icon
                                layout = ActionElement.Layout(
                                        gravity = ActionElement.Gravity.Center,
                                    )
                                padding = ActionElement.Padding(
                                        start = 4,
                                        top = 4,
                                        end = 4,
                                        bottom = 4,
                                    )
                            },
                        )
                    }
                }
                // Small skeleton: one text-shaped block set to MatchParent in both directions
                // inside a full-width, wrap-height row, with 8 units of margin on every side. The
                // final Small view is an outlined button, so this block stands in for the button's
                // area rather than for separate icon and text.
                ActionViewStyle.Small -> {
                    placeholderLayout.apply {
                        layout = ActionElement.Layout(
                                width = ActionElement.Dimension.MatchParent,
                                height = ActionElement.Dimension.WrapContent,
                                gravity = ActionElement.Gravity.Center,
                            )
                        addElement(
                            element = PlaceHolderActionElement.Builder().apply {
                                type = PlaceHolderActionElement.Type.Text
                                layout = ActionElement.Layout(
                                        width = ActionElement.Dimension.MatchParent,
                                        height = ActionElement.Dimension.MatchParent,
                                        gravity = ActionElement.Gravity.Center,
                                    )
                                margin = ActionElement.Margin(
                                        top = 8,
                                        bottom = 8,
                                        start = 8,
                                        end = 8,
                                    )
                            },
                        )
                    }
                }
                // Large skeleton: the icon block is MatchParent in height with an 8-unit margin
                // all round, and the text block is MatchParent wide with 16 units above and below
                // and 8 at each end.
                ActionViewStyle.Large -> {
                    placeholderLayout.apply {
                        layout = ActionElement.Layout(
                                width = ActionElement.Dimension.MatchParent,
                                height = ActionElement.Dimension.MatchParent,
                                gravity = ActionElement.Gravity.CenterVertical,
                            )

                        addElement(
                            element = PlaceHolderActionElement.Builder().apply {
                                type = PlaceHolderActionElement.Type.Icon
                                layout = ActionElement.Layout(
                                        height = ActionElement.Dimension.MatchParent,
                                        gravity = ActionElement.Gravity.CenterVertical,
                                    )
                                margin = ActionElement.Margin(
                                        top = 8,
                                        bottom = 8,
                                        start = 8,
                                        end = 8,
                                    )
                            },
                        )

                        addElement(
                            element = PlaceHolderActionElement.Builder().apply {
                                type = PlaceHolderActionElement.Type.Text
                                layout = ActionElement.Layout(
                                        width = ActionElement.Dimension.MatchParent,
                                        height = ActionElement.Dimension.WrapContent,
                                    )
                                margin = ActionElement.Margin(
                                        top = 16,
                                        bottom = 16,
                                        start = 8,
                                        end = 8,
                                    )
                            },
                        )
                    }
                }
            }

            // The definition holds exactly one top-level element: the row carrying the one or two
            // placeholders added above.
            addElement(
                element = placeholderLayout,
            )

            // The this qualifier is needed because the parameter named style shadows the builder
            // property; a bare style would refer to the read-only parameter and the assignment
            // would not compile. The same holds for action below.
            this.style = style

            this.action = action
        }.build()
    }

    override fun createDefinitionWithStyle(
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        // Each local lambda declares action and viewDefinitionStyle parameters that shadow the
        // enclosing function's parameters of the same names, so it uses only what the final when
        // passes in. The Icon spinner is a bare SpinnerIcon with no row, centred with a 4-unit
        // margin.
        val buildIconProgress = { action: ActionModel, viewDefinitionStyle: ViewDefinitionStyle ->
            ActionElementViewDefinition.Builder().apply {
                addElement(
                    element = ProgressActionElement.Builder().apply {
                        type = ProgressActionElement.Type.SpinnerIcon
                        // The label serves as the spinner's alternative text, because the Icon
                        // variant has no text element to show it.
                        altText = viewDefinitionStyle.label
                        tint = viewDefinitionStyle.primaryColor
                        layout = ActionElement.Layout(
                                gravity = ActionElement.Gravity.Center,
                            )
                        margin = ActionElement.Margin(
                                top = 4,
                                start = 4,
                                end = 4,
                                bottom = 4,
                            )
                    },
                )

                // Each lambda hard-codes its own ActionViewStyle, which equals the branch that
                // calls it below, so the returned definition's style always matches the requested
                // actionViewStyle.
                this.style = ActionViewStyle.Icon

                this.action = action
            }.build()
        }

        // Small spinner: a full-width, wrap-height, centred row with 8 units of margin at each end
        // and none above or below, holding a spinner with 4 units of padding followed by the
        // label.
        val buildSmallProgress = { action: ActionModel, viewDefinitionStyle: ViewDefinitionStyle ->
            ActionElementViewDefinition.Builder().apply {
                addElement(
                    element = ActionElementRowLayout.Builder().apply {
                        layout = ActionElement.Layout(
                                width = ActionElement.Dimension.MatchParent,
                                height = ActionElement.Dimension.WrapContent,
                                gravity = ActionElement.Gravity.Center,
                            )
                        margin = ActionElement.Margin(
                                top = 0,
                                start = 8,
                                bottom = 0,
                                end = 8,
                            )

                        addElement(
                            element = ProgressActionElement.Builder().apply {
                                type = ProgressActionElement.Type.SpinnerIcon
                                altText = viewDefinitionStyle.label
                                tint = viewDefinitionStyle.primaryColor
                                padding = ActionElement.Padding(
                                        start = 4,
                                        top = 4,
                                        end = 4,
                                        bottom = 4,
                                    )
                            },
                        )

                        addElement(
                            element = TextActionElement.Builder().apply {
                                // Both the text and the spinner are tinted with primaryColor, so
                                // the label and the spinner share one colour.
                                text = viewDefinitionStyle.label
                                tint = viewDefinitionStyle.primaryColor
                                textGravity = ActionElement.Gravity.CenterVertical
                                layout = ActionElement.Layout(
                                        width = ActionElement.Dimension.MatchParent,
                                        height = ActionElement.Dimension.MatchParent,
                                    )
                            },
                        )
                    },
                )

                this.style = ActionViewStyle.Small

                this.action = action
            }.build()
        }

        // Large spinner: the same full-size, vertically centred row as the Large skeleton and
        // final view, with a spinner padded by 8 on every side and the label padded by 16 above
        // and below.
        val buildLargeProgress = { action: ActionModel, viewDefinitionStyle: ViewDefinitionStyle ->
            ActionElementViewDefinition.Builder().apply {
                addElement(
                    element = ActionElementRowLayout.Builder().apply {
                        layout = ActionElement.Layout(
                                width = ActionElement.Dimension.MatchParent,
                                height = ActionElement.Dimension.MatchParent,
                                gravity = ActionElement.Gravity.CenterVertical,
                            )

                        addElement(
                            element = ProgressActionElement.Builder().apply {
                                type = ProgressActionElement.Type.SpinnerIcon
                                altText = viewDefinitionStyle.label
                                tint = viewDefinitionStyle.primaryColor
                                padding = ActionElement.Padding(
                                        start = 8,
                                        top = 8,
                                        end = 8,
                                        bottom = 8,
                                    )
                                layout = ActionElement.Layout(
                                        gravity = ActionElement.Gravity.Center,
                                    )
                            },
                        )

                        addElement(
                            element = TextActionElement.Builder().apply {
                                text = viewDefinitionStyle.label
                                tint = viewDefinitionStyle.primaryColor
                                textGravity = ActionElement.Gravity.CenterVertical
                                layout = ActionElement.Layout(
                                        width = ActionElement.Dimension.MatchParent,
                                        height = ActionElement.Dimension.WrapContent,
                                    )
                                // Only this spinner text is marked as Title; the Small spinner
                                // text and the final Large text do not set a type at all.
                                type = TextActionElement.Type.Title
                                padding = ActionElement.Padding(
                                        top = 16,
                                        bottom = 16,
                                    )
                            },
                        )
                    },
                )

                this.style = ActionViewStyle.Large

                this.action = action
            }.build()
        }

        // Because this when is a returned expression with no else, the compiler requires a branch
        // for every ActionViewStyle value, so a new style cannot be added without a matching
        // builder here.
        return when (actionViewStyle) {
            ActionViewStyle.Icon -> buildIconProgress(action, viewDefinitionStyle)
            ActionViewStyle.Small -> buildSmallProgress(action, viewDefinitionStyle)
            ActionViewStyle.Large -> buildLargeProgress(action, viewDefinitionStyle)
        }
    }

    /**
     * Delegates to one private builder per style, passing action as model and viewDefinitionStyle
     * as style. The Context is needed only to turn the resource id style.icon into an Icon through
     * Icon.createWithResource.
     */
    override fun createDefinitionInContext(
        context: Context,
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        return when (actionViewStyle) {
            ActionViewStyle.Icon -> createIconDefinition(
                context = context,
                model = action,
                style = viewDefinitionStyle,
            )
            ActionViewStyle.Small -> createSmallDefinition(
                context = context,
                model = action,
                style = viewDefinitionStyle,
            )
            ActionViewStyle.Large -> createLargeDefinition(
                context = context,
                model = action,
                style = viewDefinitionStyle,
            )
        }
    }

    /**
     * Final Icon view: a single image element with no surrounding row, tinted with primaryColor
     * and centred with a 4-unit margin. The label appears only as alternative text. The image
     * type, image, tint and alt text go through setter calls, while layout and margin are assigned
     * as properties.
     */
    private fun createIconDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            // Inside these private builders, this.style is the definition's ActionViewStyle, while
            // a bare style means the ViewDefinitionStyle parameter; mixing the two up changes
            // which value is read.
            this.style = ActionViewStyle.Icon
            addElement(
                element = ImageActionElement.Builder().apply {
                    setImageType(ImageActionElement.Type.Icon)
                    // Icon.createWithResource only records the resource id together with the
                    // context's package; the drawable itself is not loaded at this point.
                    setImage(Icon.createWithResource(
                            context,
                            style.icon,
                        ))

                    setTint(style.primaryColor)
                    setAltText(style.label)

                    layout = ActionElement.Layout(
                            gravity = ActionElement.Gravity.Center,
                        )

                    margin = ActionElement.Margin(
                            top = 4,
                            bottom = 4,
                            start = 4,
                            end = 4,
                        )
                },
            )

            this.action = model
        }.build()
    }

    /**
     * Final Small view: one outlined button showing the label and the icon, coloured with
     * primaryColor and onPrimaryColor. It is MatchParent in both directions and centred, with 4
     * units of margin at each end and none above or below.
     */
    private fun createSmallDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            this.style = ActionViewStyle.Small
            addElement(
                element = ButtonActionElement.Builder().apply {
                    setType(ButtonActionElement.Type.Outlined)
                    setText(style.label)
                    setIcon(Icon.createWithResource(context, style.icon))
                    setColor(style.primaryColor)
                    setOnColor(style.onPrimaryColor)
                    // When style.isEnabled is false, no action is attached to the button, so the
                    // button is still shown but carries no model. The definition's own action is
                    // set below in either case.
                    if (style.isEnabled) {
                        setAction(model)
                    }

                    layout = ActionElement.Layout(
                            width = ActionElement.Dimension.MatchParent,
                            height = ActionElement.Dimension.MatchParent,
                            gravity = ActionElement.Gravity.Center,
                        )
                    margin = ActionElement.Margin(
                            top = 0,
                            start = 4,
                            end = 4,
                            bottom = 0,
                        )
                },
            )

            this.action = model
        }.build()
    }

    /**
     * Final Large view: a full-size, vertically centred row holding the tinted icon image and then
     * the label text. The icon uses an 8-unit margin, as in the skeleton, where the Large spinner
     * uses 8 units of padding instead.
     */
    private fun createLargeDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            this.style = ActionViewStyle.Large

            addElement(
                element = ActionElementRowLayout.Builder().apply {
                    layout = ActionElement.Layout(
                            width = ActionElement.Dimension.MatchParent,
                            height = ActionElement.Dimension.MatchParent,
                            gravity = ActionElement.Gravity.CenterVertical,
                        )

                    addElement(
                        element = ImageActionElement.Builder().apply {
                            setImageType(ImageActionElement.Type.Icon)
                            setImage(Icon.createWithResource(
                                    context,
                                    style.icon,
                                ))

                            setTint(style.primaryColor)
                            setAltText(style.label)

                            layout = ActionElement.Layout(
                                    height = ActionElement.Dimension.MatchParent,
                                    gravity = ActionElement.Gravity.CenterVertical,
                                )
                            margin = ActionElement.Margin(
                                    top = 8,
                                    bottom = 8,
                                    start = 8,
                                    end = 8,
                                )
                        },
                    )

                    addElement(
                        element = TextActionElement.Builder().apply {
                            // The text gets no tint and no type here, unlike both spinner
                            // variants, which tint their label with primaryColor.
                            text = style.label
                            textGravity = ActionElement.Gravity.CenterVertical
                            layout = ActionElement.Layout(
                                    width = ActionElement.Dimension.MatchParent,
                                    height = ActionElement.Dimension.WrapContent,
                                )
                            padding = ActionElement.Padding(
                                    top = 16,
                                    bottom = 16,
                                )
                        },
                    )
                },
            )

            // The model is stored only on the definition. Neither the image nor the text element
            // is given it, unlike the Small view, whose button gets the model when the style is
            // enabled.
            this.action = model
        }.build()
    }
}
