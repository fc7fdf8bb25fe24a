/*
 * Draws the theme's android listDivider drawable under every attached RecyclerView child. Each
 * divider spans the list's width inside its left and right padding and takes the drawable's
 * intrinsic height.
 */
package com.pritelor.library.feature.surveys.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

internal class SurveyItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val attributes = intArrayOf(android.R.attr.listDivider)

    private val styledAttributes: TypedArray = context.obtainStyledAttributes(attributes)
    /**
     * Property initializers run before the init block, so the drawable is read before the
     * TypedArray is recycled.
     */
    private val divider: Drawable = styledAttributes.getDrawable(0)

    init {
        styledAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child?.layoutParams as RecyclerView.LayoutParams

            // For example, a child with bottom 200 and bottomMargin 8, drawn with a 2px divider,
            // gives bounds from 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

}
