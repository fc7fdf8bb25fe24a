/*
 * Turns an interest action into a view definition that shows the interest's status and whether the
 * action is loading. createDefinition chooses the path. A CannotBeInterested status or an Unset
 * state gets a plain definition with no custom style. For any other action, createStyle picks an
 * icon, a config label and the interest colors. That style then goes to the loading path, to the
 * locally built Small button, or to the factory with the context. createStyle and
 * buildSmallDefinition are protected and open, so subclasses can change how labels and the small
 * layout are made.
 */
package com.pritelor.interests.action.view

import android.content.Context
import android.graphics.drawable.Icon

import androidx.core.content.ContextCompat

import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.createViewDefinition
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.interests.R

/**
 * Adapter for an interest [InterestActionModel] and an interest.
 * This visually represents the current state of the interest.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class InterestActionViewAdapter(
    private val context: Context,
    private val config: InterestActionConfig,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.factory,
) : ActionViewAdapter<InterestActionModel> {

    override fun createDefinition(
        action: InterestActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {
        // if this can not be interested then show an empty view.
        if (action.interest.status == InterestStatus.CannotBeInterested) {
            // The status is checked before the state, so this path is taken whatever the action's
            // state is, and no style is built.
            return createViewDefinition(action, actionViewStyle)
        }

        // if unset then just create defaulted definition
        if (action.state == InterestActionState.Unset) {
            // An Unset state gets the factory's default definition, so createStyle is never called
            // for it.
            return factory.createDefinition(action, actionViewStyle)
        }

        // The style is built once here and used by all three paths below. For a Loading action it
        // already carries the loading label.
        val style = createStyle(action)
        return if (action.state is InterestActionState.Loading) {
            factory.createDefinitionWithStyle(
                action, actionViewStyle, style
            )
        } else {
            // Only the Small view style is assembled here; every other style is handed to the
            // factory along with the context.
            when (actionViewStyle) {
                ActionViewStyle.Small -> buildSmallDefinition(
                    context,
                    action,
                    style,
                )
                else -> factory.createDefinitionInContext(
                    context,
                    action,
                    actionViewStyle,
                    style,
                )
            }
        }
    }

    /**
     * Create the style
     */
    protected open fun createStyle(
        action: InterestActionModel
    ): ViewDefinitionStyle {
        // The object type string selects the config's per-type labels, and both colors are read
        // from resources again on every call.
        val type = action.identifier.objectType.type
        val primary = ContextCompat.getColor(context, R.color.interest_primary)
        val onPrimary = ContextCompat.getColor(context, R.color.interest_on_primary)

        // Loading is checked before the status, so a loading action always shows the
        // not-interested icon with the loading message, whatever its status is.
        if (action.state is InterestActionState.Loading) {
            return ViewDefinitionStyle(
                icon = R.drawable.ic_interest_not_interested,
                label = config.loadingMessage(),
                primaryColor = primary,
                onPrimaryColor = onPrimary,
            )
        }

        // The status is nullable; null or any status not listed here falls to else and gets the
        // save label.
        val style = when (action.interest.status) {
            InterestStatus.Interested -> {
                ViewDefinitionStyle(
                    icon = R.drawable.ic_interest_interest,
                    label = config.removeMessage(type = type),
                    primaryColor = primary,
                    onPrimaryColor = onPrimary,
                )
            }
            // Locked shares the Interested icon and differs only in its label.
            InterestStatus.Locked -> {
                ViewDefinitionStyle(
                    icon = R.drawable.ic_interest_interest,
                    label = config.lockedMessage(
                        type = type,
                    ),
                    primaryColor = primary,
                    onPrimaryColor = onPrimary,
                )
            }
            // createDefinition returns before calling createStyle for this status, so only other
            // callers of createStyle reach this branch.
            InterestStatus.CannotBeInterested -> {
                // show the cannot be interested view for now.
                ViewDefinitionStyle(
                    icon = R.drawable.ic_interest_cannot_be_interested,
                    label = config.cannotBeInterestedMessage(
                        type = type,
                    ),
                    primaryColor = primary,
                    onPrimaryColor = onPrimary,
                )
            }
            else -> {
                ViewDefinitionStyle(
                    icon = R.drawable.ic_interest_not_interested,
                    label = config.saveMessage(
                        type = type,
                    ),
                    primaryColor = primary,
                    onPrimaryColor = onPrimary,
                )
            }
        }

        return style
    }

    /**
     * Build the small definition.
     */
    protected open fun buildSmallDefinition(
        context: Context,
        action: InterestActionModel,
        definitionStyle: ViewDefinitionStyle,
    ): ActionElementViewDefinition {
        val actionViewStyle = ActionViewStyle.Small
        val builder = ActionElementViewDefinition.Builder()
        // Only Interested gets a contained button; Locked, null and every other status get an
        // outlined one.
        val buttonType = when (action.interest.status) {
            InterestStatus.Interested -> ButtonActionElement.Type.Contained
            else -> ButtonActionElement.Type.Outlined
        }
        val button = ButtonActionElement.Builder().apply {
            setType(buttonType)
            setText(definitionStyle.label)

            // The icon is an Android resource id turned into an Icon, so it needs the passed
            // context.
            val icon = Icon.createWithResource(context, definitionStyle.icon)
            setIcon(icon)

            // set colors
            setColor(definitionStyle.primaryColor)
            setOnColor(definitionStyle.onPrimaryColor)

            // only attach the action when enabled
            if (definitionStyle.isEnabled) setAction(action)

            // The button fills its parent in both directions and keeps its content centered.
            layout =
                ActionElement.Layout(
                    width = ActionElement.Dimension.MatchParent,
                    height = ActionElement.Dimension.MatchParent,
                    gravity = ActionElement.Gravity.Center,
                )

            margin = ActionElement.Margin(4, 0, 4, 0)
        }

        // build
        builder.addElement(button)
        // The style is always Small here, whatever style the caller asked for.
        builder.style = actionViewStyle
        // The definition always holds the action, even when a disabled style left the button
        // itself without one.
        builder.action = action
        return builder.build()
    }
}
