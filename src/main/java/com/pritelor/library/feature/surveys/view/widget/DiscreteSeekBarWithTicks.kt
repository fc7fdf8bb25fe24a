/*
 * Draws evenly spaced tick dots across the track, on top of what the base seek bar has already
 * drawn.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/**
 * A [DiscreteSeekBar] that marks each of its values, from min to max, with a tick on the track.
 */
class DiscreteSeekBarWithTicks @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DiscreteSeekBar(context, attrs, defStyleAttr) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With min 0 and max 4, steps is 4, so five ticks fall at 0, 1/4, 1/2, 3/4 and the full
        // track length.
        val steps = max - min
        // A zero or inverted range would divide by zero below, so no ticks are drawn.
        if (steps <= 0) return
        val start = paddingLeft.toFloat()
        val length = (width - paddingLeft - paddingRight).toFloat()
        // A radius of 2 dp, converted to pixels for this screen's density.
        val radius = 2 * resources.displayMetrics.density
        for (step in 0..steps) {
            canvas.drawCircle(start + length * step / steps, height / 2f, radius, tickPaint)
        }
    }
}
