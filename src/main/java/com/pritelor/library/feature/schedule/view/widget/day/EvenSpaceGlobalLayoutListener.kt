/*
 * Spreads the day selector's items evenly across its width by resizing the spacing in the first
 * item decoration after a layout pass. It keeps listening until a layout has content, an adapter
 * and a decoration, then removes itself, so the adjustment runs once. On a DaySelector, scrolling
 * is turned on only when the spacing drops to zero.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

open class EvenSpaceGlobalLayoutListener(
    protected open val recyclerView: RecyclerView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val contentWidth = recyclerView.computeHorizontalScrollRange()
        val adapter = recyclerView.adapter
        val item = if (recyclerView.itemDecorationCount > 0)
            recyclerView.getItemDecorationAt(0) as EvenSpaceItemDecoration
        else null

        if (contentWidth > 0 && adapter != null && item != null) {
            val viewWidth = recyclerView.measuredWidth - recyclerView.paddingStart - recyclerView.paddingEnd
            val freeSpace = viewWidth - contentWidth
            val oldDividerWidth = item.spaceWidth * 2
            val newDividerWidth = freeSpace / adapter.itemCount
            // Example: with 1000 px inside the padding, 700 px of content, 7 items and spacing 10,
            // the free space is 300 and 300/7 = 42. That gives (42 + 20)/2 = 31 px per side.
            val newDividerSize = max((newDividerWidth + oldDividerWidth) / 2, 0)

            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            (recyclerView as? DaySelector)?.apply {
                canScroll = newDividerSize == 0
            }

            if (item.spaceWidth != newDividerSize) {
                item.spaceWidth = newDividerSize
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
