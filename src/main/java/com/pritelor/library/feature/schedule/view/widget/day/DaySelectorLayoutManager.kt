package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class DaySelectorLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    // Centers the requested item, using the first item's width as the item width
    override fun scrollToPosition(position: Int) {
        // Nothing happens unless item 0 is laid out. Example: width 400, paddingLeft 20, item
        // width 60 gives offset 180 - 30 = 150.
        findViewByPosition(0)?.let { targetView ->
            val center = (width / 2) - paddingLeft
            super.scrollToPositionWithOffset(
                position,
                center - (targetView.width / 2)
            )
        }
    }

    override fun canScrollHorizontally() = false

}
