/*
 * Passes the jump distance and scroll time to its base class and changes only the fit step, so the
 * target view ends centered in the box.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import com.pritelor.library.feature.schedule.view.widget.FixedTimeLinearSmoothScroller

open class CenterFixedTimeLinearSmoothScroller (
    context: Context,
    targetPosition: Int,
    jumpDistance: Int = 8,
    scrollTime: Int = 200) : FixedTimeLinearSmoothScroller(context, targetPosition = targetPosition, jumpDistance = jumpDistance, scrollTime = scrollTime) {

    // Lines up the center of the view with the center of the box.
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Uses integer halves: a box of 0..1000 and a view of 100..300 give 500 - 200 = 300.
        // snapPreference is ignored.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }

}
