/*
 * Lays out one row of action views. The first action is drawn in Small style at smallWidth against
 * the left edge, and the others in Icon style at iconSize, stacked leftward from the right edge.
 * updateActions either rebinds changed models in place, when the set of action types is unchanged,
 * or obtains and adds a fresh set of views. The delegate created in attachRow owns the row and its
 * dimensions. Measuring, layout and view updates all go through it, so before attachRow they do
 * nothing and measure reports 0×0. Clicks on any view are routed to onClick.
 */
package com.pritelor.library.feature.schedule.view.widget.action

import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.integration.view.ActionLayoutManager
import com.pritelor.actions.integration.view.ActionView
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.library.feature.schedule.R
import kotlin.math.max

class ScheduleActionLayoutManager : ActionLayoutManager {
    /**
     * Null until attachRow receives a non-null row. Every delegate?.call is a no-op while null.
     */
    private var delegate: LayoutManagerDelegate? = null

    /**
     * getView's listener reads this property at click time, so assigning a new handler also
     * affects views created earlier.
     */
    override var onClick: (ActionModel) -> Unit = {}

    /**
     * Keys from the last rebuild. After clearRow it is empty, which forces the next updateActions
     * to rebuild.
     */
    private var currentActionTypes: Set<ActionType> = emptySet()

    /**
     * Last model seen per type. Compared by equality to find which actions need rebinding.
     */
    private val actionModels = mutableMapOf<ActionType, ActionModel>()
    /**
     * Child index per type, taken from the actions map's iteration order at rebuild.
     */
    private val actionPositions = mutableMapOf<ActionType, Int>()

    /**
     * Index 0 is Small and every other index is Icon, so three actions give Small, Icon, Icon. The
     * widths in setActionViews and measureActions follow the same rule.
     */
    private fun styleForIndex(
        index: Int,
    ): ActionViewStyle {
        return when (index) {
            0 -> ActionViewStyle.Small
            else -> ActionViewStyle.Icon
        }
    }

    /**
     * A null row is ignored and the previous delegate is kept. A non-null row is emptied and given
     * a new delegate.
     */
    override fun attachRow(row: ActionViewRow?) {

        row ?: return

        clearRow(row)

        delegate = LayoutManagerDelegate(row)
    }

    private fun clearRow(row: ActionViewRow) {
        currentActionTypes = emptySet()

        actionModels.clear()
        actionPositions.clear()

        row.removeAllViews()
    }

    override fun updateActions(
        recycler: ActionViewRecycler,
        actions: Map<ActionType, ActionModel>,
    ) {
        val newTypes = actions.keys

        // Set equality ignores order. A map with the same keys in a new order therefore only
        // rebinds the changed models at their old positions.
        if (currentActionTypes.isNotEmpty() &&
            newTypes == currentActionTypes
        ) {
            val changedActions = actions.filter {
                actionModels[it.key] != it.value
            }

            changedActions.forEach {

                actionModels[it.key] = it.value

                bindAction(recycler, it.value)

            }

        } else {
            // Rebuild path: every action gets a new view from the recycler, even ones whose model
            // did not change.
            currentActionTypes = newTypes

            val views = mutableListOf<ActionView>()

            // For example, {A, B, C} puts A at index 0 in Small style and B, C at 1 and 2 in Icon
            // style.
            actions.values.forEachIndexed { index, action ->

                val type = action.type

                actionModels[type] = action
                actionPositions[type] = index

                val style = styleForIndex(index)

                views += getView(
                    recycler,
                    style,
                    action
                )
            }

            // With no delegate, the obtained views are never added to a row.
            delegate?.setActionViews(views)
        }
    }

    /**
     * Does nothing for a type that has no recorded position, such as one never seen in a rebuild.
     */
    fun bindAction(
        recycler: ActionViewRecycler,
        action: ActionModel
    ) {
        val index = actionPositions[action.type] ?: return

        val style = styleForIndex(index)

        delegate?.updateActionView(
            recycler,
            index,
            style,
            action
        )

    }

    override fun measure(parentView: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
        return delegate?.measureActions(parentView, widthMeasureSpec, heightMeasureSpec) ?: Size(0, 0)
    }

    override fun layoutChildren(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        delegate?.layoutActions(left, top, right, bottom)
    }

    /**
     * The listener wraps onClick in a lambda instead of capturing its current value.
     */
    private fun getView(
        recycler: ActionViewRecycler,
        style: ActionViewStyle,
        action: ActionModel
    ): ActionView {

        val view = recycler.obtainView(style, action)

        view.actionOnClickListener = { clickedAction ->
            onClick(clickedAction)
        }

        return view
    }


    /**
     * The three pixel sizes are read once, from the row's resources, when the delegate is
     * constructed.
     */
    private class LayoutManagerDelegate(
        private val actionViewRow: ActionViewRow
    ) {
        private val iconSize = actionViewRow.resources.getDimensionPixelSize(R.dimen.action_image_icon_size)
        private val smallWidth = actionViewRow.resources.getDimensionPixelSize(R.dimen.action_small_width)
        private val largeWidth = actionViewRow.resources.getDimensionPixelSize(R.dimen.action_large_width)

        /**
         * Clears the row first, so views from the previous set are removed rather than appended
         * to.
         */
        fun setActionViews(actions: List<ActionView>) {
            actionViewRow.removeAllViews()

            actions.forEachIndexed { index, action ->
                val sizePx = if (index == 0) smallWidth else iconSize

                actionViewRow.addView(
                    action,
                    ViewGroup.LayoutParams(sizePx, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }

        /**
         * Silently returns if the row has no ActionView at that index. The replacement params are
         * plain ViewGroup.LayoutParams, so measureChild finds no margins on this view.
         */
        fun updateActionView(
            recycler: ActionViewRecycler,
            index: Int,
            style: ActionViewStyle,
            action: ActionModel
        ) {

            val view = actionViewRow.getChildAt(index) as? ActionView ?: return

            recycler.bindView(style, action, view)

            val sizePx = when (style) {
                ActionViewStyle.Icon -> iconSize
                ActionViewStyle.Small -> smallWidth
                ActionViewStyle.Large -> largeWidth
            }

            view.layoutParams = ViewGroup.LayoutParams(
                sizePx,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        /**
         * Each ActionView's width comes from its order among ActionViews, not from its params. A
         * running sum of widths is compared with the spec's size, and any child whose sum reaches
         * the parent width is hidden. For example, with parentWidth 200, smallWidth 100 and
         * iconSize 48, the sums are 100, 148, 196 and 244, so the fourth child is hidden. The sum
         * never decreases, so every child after the first hidden one is hidden too.
         */
        fun measureActions(parentView: ActionViewRow, widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
            if (parentView.childCount <= 0) {
                return Size(0, 0)
            }

            val childCount = parentView.childCount
            val parentWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            var totalWidth = 0
            var maxHeight = 0

            var measuredExceedsParent = 0
            var firstImageSet = false

            for (i in 0 until childCount) {

                val child = parentView.getChildAt(i)

                // Non-ActionView children keep their own params width. MATCH_PARENT and
                // WRAP_CONTENT are negative, so they add 0 to the running sum.
                val fixedWidth: Int =
                    if (child is ActionView) {
                        if (!firstImageSet) {
                            firstImageSet = true
                            smallWidth
                        } else {
                            iconSize
                        }
                    } else {
                        child.layoutParams.width
                    }

                // accumulate width
                measuredExceedsParent += if (fixedWidth > 0) fixedWidth else 0

                // check overflow
                if (measuredExceedsParent >= parentWidth) {
                    child.visibility = View.GONE
                } else {
                    // a child hidden by an earlier, narrower measure shows again once it fits
                    child.visibility = View.VISIBLE
                }

                // skip hidden views
                if (child.visibility == View.GONE) {
                    continue
                }

                // apply fixed width
                child.layoutParams.width = fixedWidth

                // measure child
                measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)

                // The returned size covers only visible children and adds no padding.
                totalWidth += child.measuredWidth
                maxHeight = max(maxHeight, child.measuredHeight)
            }

            return Size(totalWidth, maxHeight)
        }

        /**
         * Child 0 spans from x 0 to its measured width. The rest are placed right to left,
         * starting at the row width. For example, with width 300 and widths 100, 48, 48: child 0
         * gets 0–100, child 2 gets 252–300 and child 1 gets 204–252. Gone children take no space.
         */
        fun layoutActions(left: Int, top: Int, right: Int, bottom: Int) {
            val childCount = actionViewRow.childCount
            val width = right - left
            val height = bottom - top

            if (actionViewRow.childCount <= 0) {
                return
            }

            var layoutRight: Int

            val primaryChild = actionViewRow.getChildAt(0)
            val layoutLeft = 0

            val measuredWidth = primaryChild.measuredWidth
            val measuredHeight = primaryChild.measuredHeight

            layoutRight = measuredWidth

            // layout first view full bleed to the left
            var childHeight: Int
            // Height comes from the layout params: MATCH_PARENT uses the row height, WRAP_CONTENT
            // uses the measured height, and any other value is taken as an explicit size.
            when (primaryChild.layoutParams.height) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> {
                    childHeight = measuredHeight
                }

                ViewGroup.LayoutParams.MATCH_PARENT -> {
                    childHeight = height
                }

                else -> {
                    childHeight = primaryChild.layoutParams.height
                }
            }

            primaryChild.layout(
                layoutLeft,
                0,
                layoutRight,
                childHeight
            )

            // iterate over the rest of the views
            // we will start from the right and work left
            var childLeft: Int
            var childRight = width
            var childTop = 0

            // The loop starts at childCount, where getChildAt gives null and is skipped. It then
            // runs down to index 1, so the last child sits rightmost.
            for (i in childCount downTo 1) {

                val child = actionViewRow.getChildAt(i) ?: continue

                if (child.visibility == View.GONE) {
                    continue
                }

                val measuredWidth = child.measuredWidth
                val measuredHeight = child.measuredHeight

                // resolve the child height from its layout params

                when (child.layoutParams.height) {
                    ViewGroup.LayoutParams.WRAP_CONTENT -> {
                        childHeight = measuredHeight
                    }

                    ViewGroup.LayoutParams.MATCH_PARENT -> {
                        childHeight = height
                    }

                    else -> {
                        childHeight = child.layoutParams.height
                    }
                }

                // set the left / right layout param based on the child
                childLeft = childRight - measuredWidth

                // childTop is 0, so the resolved height is also the bottom coordinate.
                child.layout(
                    childLeft,
                    childTop,
                    childRight,
                    childHeight
                )


                childRight -= measuredWidth
            }
        }

        /**
         * Subtracts only the parent's padding and the child's own margins, not the space used by
         * siblings. An exact lp.width yields an EXACTLY spec of that width, so the fixed widths
         * are honored as set.
         */
        private fun measureChild(parent: View, child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val lp = child.layoutParams

            var widthUsed = parent.paddingLeft + parent.paddingRight
            var heightUsed = parent.paddingTop + parent.paddingBottom

            if (lp is ViewGroup.MarginLayoutParams) {
                widthUsed += lp.leftMargin + lp.rightMargin
                heightUsed += lp.topMargin + lp.bottomMargin
            }

            // now calculate the child measure spec
            val calculatedWidthMS = ViewGroup.getChildMeasureSpec(
                widthMeasureSpec,
                widthUsed,
                lp.width
            )

            val calculateHeightMS = ViewGroup.getChildMeasureSpec(
                heightMeasureSpec,
                heightUsed,
                lp.height
            )

            child.measure(calculatedWidthMS, calculateHeightMS)
        }
    }
}
