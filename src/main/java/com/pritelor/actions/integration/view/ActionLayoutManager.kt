/*
 * Contract for a strategy that measures, lays out and fills an ActionViewRow. The row passes it
 * measure and layout calls, its click handler, and the action map to turn into views through a
 * recycler.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType

interface ActionLayoutManager {

    enum class Orientation {
        Vertical,
        Horizontal
    }

    fun attachRow(row: ActionViewRow?)

    fun measure(row: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size

    var onClick: (ActionModel) -> Unit

    fun updateActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>)

    fun layoutChildren(
        changed: Boolean,
        leftPadding: Int,
        topPadding: Int,
        rightPadding: Int,
        bottomPadding: Int
    )
}
