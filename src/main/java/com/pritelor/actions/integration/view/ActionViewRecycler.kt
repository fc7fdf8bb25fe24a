/*
 * Creates and binds ActionViews for a row, reusing a pooled view of the same style before creating
 * a new one. actionRowView and styleable are lateinit and are filled in when the recycler is
 * assigned to ActionViewRow.recycler, so obtainView fails before that assignment.
 */
package com.pritelor.actions.integration.view

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.createViewDefinition
import com.pritelor.actions.runtime.R
import java.util.LinkedList

class ActionViewRecycler(
    private val registry: ActionRegistry,
    private val pool: RecycledViewPool = RecycledViewPool()
) {

    lateinit var actionRowView: ActionViewRow
    lateinit var styleable: ActionView.Styleable

    fun bindView(style: ActionViewStyle, action: ActionModel, actionView: ActionView) {

        val definition = registry.createViewDefinition(style, action)
        actionView.styleable = styleable
        // Records the style under R.id.action_style so that the view carries the style it was
        // bound with.
        actionView.setTag(styleTagKey, style)
        actionView.setViewDefinition(definition)
    }

    fun obtainView(style: ActionViewStyle, action: ActionModel): ActionView =
        (pool.acquire(style) ?: ActionView(actionRowView.context))
            .also { view ->
                bindView(style, action, view)
            }

    class RecycledViewPool(maxSize: Int = 15) {

        private val viewsByStyle = mutableMapOf<ActionViewStyle, LinkedList<ActionView>>()

        fun acquire(style: ActionViewStyle): ActionView? =
            viewsByStyle[style]?.poll()

    }

    companion object {
        private val styleTagKey = R.id.action_style
    }
}
