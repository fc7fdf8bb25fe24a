/*
 * Gives every item spaceWidth on its left and right, so neighbouring items sit twice spaceWidth
 * apart. A change takes effect only at the next layout.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class EvenSpaceItemDecoration(
    var spaceWidth: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        with(outRect) {
            left = spaceWidth
            right = spaceWidth
        }
    }
}
