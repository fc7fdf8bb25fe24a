/*
 * Places action views inside a row, either stacked vertically or side by side horizontally, and
 * keeps them in step with a map of action models. When the set of action types changes,
 * updateActions rebuilds every view through the recycler. Otherwise it rebinds only the models
 * that differ, finding each view by the index it got at the last rebuild. Measuring and layout are
 * forwarded to a delegate chosen by orientation, which reads its item size from the resources of
 * the row it was built with. attachRow must receive a non-null row before updates, because a
 * delegate built without a row skips binding and layout.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.runtime.R

/**
 * Implementation of [ActionLayoutManager] with which to place the [ActionView] in an [ActionViewRow] in a horizontal
 * or vertical layout, as much as control the [ActionView]'s rendering style.
 */
class RowActionLayoutManager(
        private val style: ActionViewStyle = ActionViewStyle.Icon,

        private val orientation: ActionLayoutManager.Orientation = ActionLayoutManager.Orientation.Horizontal,

        private val alignStart: Boolean = false
) : ActionLayoutManager {

    /**
     * Set only through attachRow, and null until a row is attached.
     */
    var row: ActionViewRow? = null
        private set

    /**
     * Views created by createActionView read this property at click time, so assigning a new
     * lambda later also reaches views that already exist.
     */
    override var onClick: (ActionModel) -> Unit = { }

    /**
     * Built during construction while row is still null, so this first delegate has no row and
     * uses the fallback item size until attachRow replaces it.
     */
    private var delegate: LayoutManagerDelegate = createDelegate()

    /** Action types of the last full update, used to detect when only the models changed. */
    private var actionTypes: Set<ActionType> = emptySet()

    /**
     * Holds the last model bound for each type; the partial update compares against it to find
     * which models changed.
     */
    private val actions = LinkedHashMap<ActionType, ActionModel>()

    /** Position of each action type's view inside the row. */
    private val actionIndices = LinkedHashMap<ActionType, Int>()

    /**
     * Clearing actionTypes forces the next updateActions call down the full rebuild path.
     */
    private fun reset(row: ActionViewRow) {
        actionTypes = emptySet()
        actions.clear()
        actionIndices.clear()
        row.removeAllViews()
    }

    /**
     * A null row only clears the reference; the old delegate, cached actions and views are kept.
     */
    override fun attachRow(row: ActionViewRow?) {
        this.row = row
        if (row != null) {
            reset(row)
            // The delegate must be rebuilt after the row is stored, because it captures the row
            // and resolves its item size when constructed.
            delegate = createDelegate()
        }
    }

    private fun createDelegate(): LayoutManagerDelegate {
        return when (orientation) {
            ActionLayoutManager.Orientation.Horizontal -> { HorizontalLayoutManagerDelegate(row, style, alignStart) }
            ActionLayoutManager.Orientation.Vertical -> { VerticalLayoutManagerDelegate(row, style) }
        }
    }

    /**
     * The listener forwards through the manager's current onClick rather than capturing the lambda
     * that exists at creation time.
     */
    private fun createActionView(recycler: ActionViewRecycler, action: ActionModel): ActionView {
        return recycler.obtainView(style, action).apply {
            actionOnClickListener = { clickedAction ->
                this@RowActionLayoutManager.onClick.invoke(clickedAction)
            }
        }
    }

    /**
     * Types with no recorded index are ignored; an index is a child position assigned by the last
     * full rebuild.
     */
    fun bindAction(recycler: ActionViewRecycler, action: ActionModel) {
        actionIndices[action.type]?.let { index ->
            delegate.bindAction(recycler = recycler, index = index, action = action)
        }
    }

    override fun updateActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>) {
        val types = actions.keys
        // Set equality ignores order, so a map with the same types in a new order takes this path
        // and keeps the old positions. An empty actionTypes, as after reset, always forces a
        // rebuild.
        if (actionTypes.isNotEmpty() && types == actionTypes) {
            // Same set of action types: only rebind the actions whose model changed
            actions.filter { (type, action) -> this.actions[type] != action }
                    .forEach { (type, action) ->
                        this.actions[type] = action
                        bindAction(recycler, action)
                    }
        } else {
            actionTypes = types
            val views = ArrayList<ActionView>()
            // Indices follow the map's iteration order, so for a map of A, B, C, A sits at child 0
            // and C at child 2.
            actions.values.forEachIndexed { index, action ->
                val type = action.type
                this.actions[type] = action
                actionIndices[type] = index
                views.add(createActionView(recycler, action))
            }
            // The delegate removes the row's existing children and adds these views in the same
            // order, which keeps actionIndices valid.
            delegate.bindViews(recycler, views)
        }
    }

    override fun measure(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size {
        return delegate.measure(parentView, widthSpec, heightSpec)
    }

    override fun layoutChildren(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        delegate.layout(changed, left, top, right, bottom)
    }

    /**
     * Each orientation supplies its own view binding, measuring and layout; measureChild is shared
     * by both.
     */
    private abstract class LayoutManagerDelegate {

        abstract fun measure(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size

        abstract fun bindAction(recycler: ActionViewRecycler, index: Int, action: ActionModel)

        abstract fun bindViews(recycler: ActionViewRecycler, actions: List<ActionView>)

        abstract fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)

        /**
         * Padding, plus margins where present, is passed as space the child cannot use. For
         * example, an EXACTLY 300 width spec with 8 px padding on each side gives a MATCH_PARENT
         * child an EXACTLY 284 spec.
         */
        protected fun measureChild(parentView: View, child: View, widthSpec: Int, heightSpec: Int) {
            val params = child.layoutParams

            var childWidthSpec = parentView.paddingLeft + parentView.paddingRight
            var childHeightSpec = parentView.paddingTop + parentView.paddingBottom

            // The delegates add views with plain LayoutParams, so for those views only padding is
            // subtracted.
            if (params is ViewGroup.MarginLayoutParams) {
                childWidthSpec += (params.leftMargin + params.rightMargin)
                childHeightSpec += (params.topMargin + params.bottomMargin)
            }

            val width = ViewGroup.getChildMeasureSpec(widthSpec, childWidthSpec, params.width)
            val height = ViewGroup.getChildMeasureSpec(heightSpec, childHeightSpec, params.height)

            child.measure(width, height)
        }
    }

    private class VerticalLayoutManagerDelegate(
            private val row: ActionViewRow?,
            private val style: ActionViewStyle
    ) : LayoutManagerDelegate() {

        /**
         * Item height is chosen by style; without a row it falls back to WRAP_CONTENT.
         */
        private val itemSize = row?.resources?.getDimensionPixelSize(
                when(style) {
                    ActionViewStyle.Icon -> R.dimen.action_image_icon_size
                    ActionViewStyle.Small -> R.dimen.action_small_height
                    ActionViewStyle.Large -> R.dimen.action_large_height
                }
        ) ?: ViewGroup.LayoutParams.WRAP_CONTENT

        /**
         * Each view fills the row's width and gets the style height.
         */
        override fun bindViews(recycler: ActionViewRecycler, actions: List<ActionView>) {
            row?.let { row ->
                row.removeAllViews()
                actions.forEach { action ->
                    row.addView(action, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            itemSize
                    ))
                }
            }
        }

        override fun bindAction(recycler: ActionViewRecycler, index: Int, action: ActionModel) {
            (row?.getChildAt(index) as? ActionView)?.let {
                recycler.bindView(style, action, it)
                // Restores the style height, because measure overwrites the height in place with a
                // shrunken value.
                it.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        itemSize
                )
            }
        }

        override fun measure(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size {
            val childCount = parentView.childCount
            if (childCount <= 0) { return Size(0, 0) }

            // A wrapping row grows with its items, so they never need to shrink to fit it.
            val isParentWrap = parentView.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
            val height = View.MeasureSpec.getSize(heightSpec)
            // Split the available height evenly when the items don't fit at their own size
            val shouldShrink = !(itemSize != -1 && (isParentWrap || childCount * itemSize <= height))
            // Integer division drops the remainder: 100 px over 3 items gives 33 each and leaves 1
            // px unused.
            val childHeight = height / childCount
            var width = 0
            var totalHeight = 0

            (0 until childCount).forEach { i ->
                parentView.getChildAt(i).also { child ->
                    child.layoutParams.height = if(shouldShrink) { childHeight } else { itemSize }
                    // GONE children still get their height rewritten, but they are not measured
                    // and add nothing to the totals.
                    if(child.visibility != View.GONE) {
                        measureChild(parentView, child, widthSpec, heightSpec)
                        totalHeight += child.measuredHeight
                        width = Math.max(width, child.measuredWidth)
                    }
                }
            }

            // The returned size is the sum of the children's heights and the widest child's width;
            // padding is not added.
            return Size(width, totalHeight)
        }

        /**
         * Children are stacked from y = 0 downward in child order, using coordinates relative to
         * the row.
         */
        override fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val row = this.row ?: return
            val lastIndex = row.childCount - 1
            val width = right - left

            if(lastIndex >= 0) {
                var t = 0
                var b: Int
                (0..lastIndex).map { i ->
                    row.getChildAt(i).also { child ->
                        b = t + child.measuredHeight
                        // The right edge is the full row width for MATCH_PARENT, the measured
                        // width for WRAP_CONTENT, or else the explicit width in pixels.
                        val right = when (child.layoutParams.width) {
                            ViewGroup.LayoutParams.MATCH_PARENT -> width
                            ViewGroup.LayoutParams.WRAP_CONTENT -> child.measuredWidth
                            else -> child.layoutParams.width
                        }
                        child.layout(0, t, right, b)
                        t += child.measuredHeight
                    }
                }
            }
        }
    }

    private class HorizontalLayoutManagerDelegate(
            private val row: ActionViewRow?,
            private val style: ActionViewStyle,
            private val alignStart: Boolean
    ) : LayoutManagerDelegate() {

        /**
         * Without a row the fallback is MATCH_PARENT (-1), which makes measure always split the
         * width evenly.
         */
        private val itemSize = row?.resources?.getDimensionPixelSize(
                when(style) {
                    ActionViewStyle.Icon -> R.dimen.action_image_icon_size
                    ActionViewStyle.Small -> R.dimen.action_small_width
                    ActionViewStyle.Large -> R.dimen.action_large_width
                }
        ) ?: ViewGroup.LayoutParams.MATCH_PARENT

        override fun bindViews(recycler: ActionViewRecycler, actions: List<ActionView>) {
            row?.let { row ->
                row.removeAllViews()
                actions.forEach { action ->
                    row.addView(action, ViewGroup.LayoutParams(
                            itemSize,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ))
                }
            }
        }

        override fun bindAction(recycler: ActionViewRecycler, index: Int, action: ActionModel) {
            (row?.getChildAt(index) as? ActionView)?.let {
                recycler.bindView(style, action, it)
                it.layoutParams = ViewGroup.LayoutParams(
                        itemSize,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }

        override fun measure(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size {

            val childCount = parentView.childCount
            if (childCount <= 0) { return Size(0, 0) }

            // For example, four 56 px items need 224 px; in a 200 px row they shrink to 50 each.
            val maxRowWidth = itemSize * childCount
            val width = View.MeasureSpec.getSize(widthSpec)
            // Split the available width evenly when the items don't fit at their own size
            val shouldShrink = !(itemSize != -1 && maxRowWidth <= width)
            val childWidth = width / childCount
            var totalWidth = 0
            var height = 0

            (0 until childCount).forEach { i ->
                parentView.getChildAt(i).also { child ->
                    if(child is ActionView) { child.layoutParams.width = if(shouldShrink) { childWidth } else { itemSize } }
                    if(child.visibility != View.GONE) {
                        measureChild(parentView, child, widthSpec, heightSpec)
                        totalWidth += child.measuredWidth
                        // The row's height is that of its tallest measured child.
                        height = height.coerceAtLeast(child.measuredHeight)
                    }
                }
            }

            return Size(totalWidth, height)
        }

        override fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val row = this.row ?: return
            val lastIndex = row.childCount - 1
            // By default, placement starts at the row's right edge and walks from the last child
            // backward. With a 300 px row and three 50 px children, the last child spans 250–300
            // and the first spans 150–200.
            var l = right - left
            var r = l
            val height = bottom - top
            var t: Int
            var b: Int
            // alignStart instead places children from x = 0 forward, in child order.
            if(alignStart) { r = 0; l = 0 }
            (if(alignStart) { 0..lastIndex } else { lastIndex downTo  0 }).map { i ->
                row.getChildAt(i).apply {
                    t = 0
                    val width = measuredWidth
                    b = measuredHeight
                    val pHeight = layoutParams.height
                    // Top is always 0. The bottom is the measured height for WRAP_CONTENT, the row
                    // height for MATCH_PARENT, or else the explicit height.
                    if(pHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        b = if(pHeight == ViewGroup.LayoutParams.MATCH_PARENT) { height } else { layoutParams.height }
                    }
                    if(alignStart) {
                        r += width
                        layout(l, t, r, b)
                        l += width
                    } else {
                        l -= width
                        layout(l, t, r, b)
                        r -= width
                    }
                }
            }
        }
    }

}
