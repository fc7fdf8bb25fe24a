/*
 * Turns a state action into a view definition: the payment-required marker gets a custom centered
 * icon, and everything else gets the library default.
 */
package com.galnevel.ces.actions.view

import android.content.Context
import android.graphics.drawable.Icon
import com.galnevel.ces.CesSemantics
import com.galnevel.ces.R
import com.galnevel.ces.actions.data.StateActionModel
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.createViewDefinition

/**
 * State action [ActionViewAdapter] implementation.
 */
class StateActionViewAdapter(
    private val context: Context,
    private val semantics: CesSemantics = CesSemantics()
) : ActionViewAdapter<StateActionModel> {

    override fun createDefinition(
        action: StateActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition {

        // imageUrl is matched exactly against the marker string; null and any other value,
        // including real URLs, take the default branch.
        val definition = when (action.imageUrl) {
            PAYMENT_REQUIRED -> with(ActionElementViewDefinition.Builder()) {
                addElement(
                    ImageActionElement.Builder().apply {
                        setImageType(ImageActionElement.Type.Icon)
                        // The icon comes from a bundled drawable, not from imageUrl.
                        setImage(Icon.createWithResource(context, R.drawable.ic_payment_required))
                        setAltText(semantics.paymentRequiredText)
                        layout = ActionElement.Layout(gravity = ActionElement.Gravity.Center)
                    }
                )
                // Forces the Icon style, ignoring the actionViewStyle argument.
                style = ActionViewStyle.Icon
                // Inside with, the bare name action is the parameter, so this.action is needed to
                // set the builder's own property.
                this.action = action
                build()
            }
            else -> createViewDefinition(action, actionViewStyle)
        }

        return definition
    }

    companion object {
        private const val PAYMENT_REQUIRED = "payment_required"
    }
}
