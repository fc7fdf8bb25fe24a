/*
 * Builds the view for a web link action. With no usable url it falls back to the library default;
 * otherwise it shows a single outlined button labeled with the watch-live text.
 */
package com.galnevel.ces.actions.view

import android.content.Context
import com.galnevel.ces.CesSemantics
import com.galnevel.ces.R
import com.galnevel.ces.actions.data.WebLinkActionModel
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.createViewDefinition

/**
 * Web link action [ActionViewAdapter] implementation.
 */
class WebLinkActionViewAdapter(
    context: Context,
    private val semantics: CesSemantics = CesSemantics()
) : ActionViewAdapter<WebLinkActionModel> {

    /**
     * Resolved once at construction, so the Context is not kept, and a color change needs a new
     * adapter.
     */
    private val primaryColor: Int = context.getColor(R.color.watch_live_primary)

    /**
     * Blank and null urls both count as missing; for example, a url of only spaces takes the
     * default branch.
     */
    override fun createDefinition(
        action: WebLinkActionModel,
        actionViewStyle: ActionViewStyle
    ): ActionElementViewDefinition = if (action.url.isNullOrBlank()) {
        createViewDefinition(action, actionViewStyle)
    } else {
        ActionElementViewDefinition.Builder().apply {

            addElement(
                ButtonActionElement.Builder().apply {
                    setType(ButtonActionElement.Type.Outlined)
                    setText(semantics.watchLiveText)
                    setColor(primaryColor)
                    // The button fills the element in both dimensions and centers its content.
                    layout = (
                        ActionElement.Layout(
                            ActionElement.Dimension.MatchParent,
                            ActionElement.Dimension.MatchParent,
                            ActionElement.Gravity.Center
                        )
                    )
                    margin = ActionElement.Margin(4, 0, 4, 0)
                    setAction(action)
                }
            )
            // Always Small here, whatever actionViewStyle was passed.
            style = ActionViewStyle.Small
            this.action = action
        }.build()
    }

}
