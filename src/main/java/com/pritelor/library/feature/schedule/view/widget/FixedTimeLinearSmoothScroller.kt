package com.pritelor.library.feature.schedule.view.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.sign

/**
 * An extension of [LinearSmoothScroller] that uses a fixed time value
 * instead of pixels per inch.
 *
 * In addition, any distance > [jumpDistance] will cause the
 * layout manager to skip right to that distance away before smoothly scrolling the
 * remaining distance.
 */
open class FixedTimeLinearSmoothScroller(
    context: Context,
    protected val snapPreference: Int = 0,
    targetPosition: Int = 0,

    /**
     * Maximum number of items scrolled smoothly; farther targets are jumped towards first.
     */
    protected val jumpDistance: Int = 8,

    /**
     * Amount of time (ms) to scroll to the target position.
     */
    protected val scrollTime: Int = 200
) : LinearSmoothScroller(context) {
    protected var currentPosition: Int = 0
    protected var jumpPending: Boolean = false

    /**
     * Lets the first interim target update decide whether to jump.
     */
    init {
        setTargetPosition(targetPosition)
        jumpPending = true
    }

    override fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action?) {
        if (jumpPending) {
            jumpPending = false

            // Example: current 2, target 30, jumpDistance 8 jumps to 22, then scrolls 8 items
            // smoothly. Backwards from 30 to 2 jumps to 10.
            val distance = targetPosition - currentPosition

            if (abs(targetPosition - currentPosition) > jumpDistance) {
                action?.jumpTo(targetPosition - distance.sign * jumpDistance)
                return
            }
        }

        super.updateActionForInterimTarget(action)
    }

    /**
     * Every scroll segment takes scrollTime, whatever its pixel distance.
     */
    override fun calculateTimeForScrolling(dx: Int): Int = scrollTime

    /**
     * 0 means no preference was given, so the default from super applies.
     */
    override fun getHorizontalSnapPreference(): Int =
        if (snapPreference != 0) snapPreference else super.getHorizontalSnapPreference()

    override fun getVerticalSnapPreference(): Int =
        if (snapPreference != 0) snapPreference else super.getVerticalSnapPreference()

    override fun onStart() {
        (layoutManager as? LinearLayoutManager)?.let {
            // Read before scrolling starts so the jump check measures from here. Stays 0 for other
            // layout managers.
            currentPosition = it.findFirstCompletelyVisibleItemPosition()
        }

        super.onStart()
    }

    companion object
}
