/*
 * A schedule session row that splits its actions in two: every action except StateActionType goes
 * to the inherited action container, and the state action is drawn alone as an icon in a separate
 * view. bindActions cancels any earlier binding job, launches a new one on the background scope,
 * and switches to the main dispatcher before touching views. The registry from the app's
 * ActionComponent turns the state action into a view definition for that icon.
 */
package com.galnevel.ces.schedule.view

import android.view.View
import com.galnevel.ces.R
import com.galnevel.ces.actions.StateActionType
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.createViewDefinition
import com.pritelor.actions.integration.view.ActionView
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CesSessionViewHolder(
    itemView: View,
    dateFormatter: ScheduleDateFormatter,
    actionViewRecycler: ActionViewRecycler,
    actionModelOnClick: ((ActionModel) -> Unit)?,
    backgroundScope: CoroutineScope
) : SessionViewHolder(itemView, dateFormatter, actionViewRecycler, actionModelOnClick, backgroundScope) {

    private val actionView: ActionView = itemView.findViewById(R.id.av_state_action)

    /**
     * Looked up once per view holder, when it is constructed.
     */
    private val actionRegistry = Product.getInstance()
        .getAppComponent(ActionComponent::class.java).registry

    override fun bindActions(actions: Map<ActionType, ActionModel>) {
        // Cancelling the earlier job first means an older actions map that is still waiting to run
        // does not land after this one.
        val currentJob = actionsJob
        if (currentJob != null) {
            currentJob.cancel()
        }
        actionsJob = backgroundScope.launch {
            // View changes must run on the main thread, whatever dispatcher backgroundScope uses.
            withContext(Dispatchers.Main) {
                // all actions except the state action go to the regular action row
                val filteredActions = actions
                    .filterNot { it.key == StateActionType }
                // An empty map, or one holding only the state action, hides the whole action row
                // instead of showing an empty container.
                if (filteredActions.isNotEmpty()) {
                    actionContainer.setActions(filteredActions)
                    actionContainer.visibility = View.VISIBLE
                } else {
                    actionContainer.visibility = View.GONE
                }

                // the state action is shown on its own as an icon; a row without one hides the icon
                actions[StateActionType]?.let { stateActionModel ->
                    val viewDefinition = actionRegistry.createViewDefinition(ActionViewStyle.Icon, stateActionModel)
                    actionView.setViewDefinition(viewDefinition)
                    actionView.visibility = View.VISIBLE

                    // the icon view itself takes no clicks
                    with(actionView) {
                        // This is guarded because the view definition may produce no child views.
                        // Only the first child is made inert: its listener, its clickability and
                        // its background drawable are all removed.
                        if (childCount > 0) {
                            val firstIconView = getChildAt(0)
                            firstIconView.setOnClickListener(null)
                            firstIconView.isClickable = false
                            firstIconView.setBackgroundResource(0)
                        }
                    }
                } ?: run { actionView.visibility = View.GONE }

            }
        }

    }
}
