/*
 * Builds one bottom bar item from a BarItemBuilder, which collects label, icon, tag, color, click
 * listener and visibility flags, then passes itself to the private constructor through build().
 * Construction inflates the item, resolves one text color, styles icon and label, and appends the
 * view to the bar in a single pass, so setBar must come before build(). The color is fixed from
 * then on and tints both icon and label.
 */
package com.selbero.azimov.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selbero.azimov.R
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.view.BottomBarView

open class BarItem private constructor(builder: BarItemBuilder) {
    private val itemView: View

    private val textColor: Int
    private val iconView: ImageView?
    private val labelView: TextView?

    private fun setTag(tag: Any?) {
        itemView.tag = tag
    }

    init {
        // Throws IllegalStateException if setBar was never called or was given null, before
        // anything is inflated.
        val bar = checkNotNull(builder.bar) { "BarItemBuilder was not attached to a BottomBarView" }

        itemView = inflateItem(bar)
        // An explicit builder color wins; otherwise the theme color is resolved with
        // bottombar_textColor as the fallback resource.
        textColor = builder.color ?: Theme.GetColor.of(bar.context).apply { setDefaultRes(R.color.bottombar_textColor) }.resolveColor()

        iconView = itemView.findViewById(R.id.img_icon)
        // A layout missing the icon or label view only logs a warning; later updates then skip
        // that view.
        if (iconView == null) {
            Log.warn(TAG, "ImageView missing from bottom bar view")
        }

        labelView = itemView.findViewById(R.id.txt_name)
        if (labelView == null) {
            Log.warn(TAG, "TextView missing from bottom bar view")
        }

        // Views are looked up and textColor set before updateIcon and setLabel read them, and the
        // item joins the bar only once fully set up.
        setTag(builder.tag)
        updateIcon(builder.icon, builder.isIconVisible)
        setLabel(builder.label, builder.isLabelVisible)
        itemView.contentDescription = builder.label
        itemView.setOnClickListener(builder.onClickListener)

        addToBar(bar)
    }

    private fun inflateItem(parent: BottomBarView): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.bottom_bar_item, parent, false)
    }

    private fun updateIcon(icon: Drawable?, visible: Boolean) {
        // With a null icon the view keeps its inflated state, even if the icon was meant to be
        // visible.
        if (icon == null || iconView == null) {
            return
        }

        if (!visible) {
            iconView.visibility = View.GONE
            return
        }

        // mutate() keeps the color filter from reaching other users of the same drawable's shared
        // state.
        ViewUtil.applyColorFilter(icon.mutate(), textColor)
        iconView.setImageDrawable(icon)
        iconView.visibility = View.VISIBLE
    }

    fun setLabel(label: CharSequence, visible: Boolean) {
        // An empty label changes nothing, so earlier text stays when setLabel is called again with
        // an empty one.
        if (labelView == null || label.isEmpty()) {
            return
        }

        if (!visible) {
            labelView.visibility = View.GONE
            return
        }

        labelView.setTextColor(textColor)
        labelView.setTextSize(Theme.getDimension("bottombar_textSize", R.dimen.bottombar_textSize))
        labelView.setTypeface(null, Theme.getIntegerFromResource("bottombar_textStyle", R.integer.bottombar_textStyle))
        labelView.text = label
    }

    private fun addToBar(bar: BottomBarView) {
        // Zero width with weight 1 splits the bar's width evenly among items added this way.
        val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        bar.addItem(itemView, lp)

        // Adding any item makes the bar visible.
        bar.visibility = View.VISIBLE
    }


    open class BarItemBuilder(val label: CharSequence, val icon: Drawable?) {
        var tag: Any? = null
            private set
        var bar: BottomBarView? = null
            private set
        var color: Int? = null
            private set
        var onClickListener: View.OnClickListener? = null
            private set

        var isIconVisible = icon != null // Default to yes, if icon provided.
            private set
        var isLabelVisible = true // Default to yes
            private set

        open fun setOnClickListener(onItemClick: View.OnClickListener?): BarItemBuilder {
            this.onClickListener = onItemClick
            return this
        }

        open fun setOnClickListener(onItemClick: Runnable?): BarItemBuilder {
            if (onItemClick == null) {
                onClickListener = null
                return this
            }

            // Wraps the Runnable so a click runs it; a null Runnable clears any listener set
            // before.
            onClickListener = View.OnClickListener { onItemClick.run() }
            return this
        }

        open fun setBar(bar: BottomBarView?): BarItemBuilder {
            this.bar = bar
            return this
        }

        open fun setTag(tag: Any?): BarItemBuilder {
            this.tag = tag
            return this
        }

        fun setColor(color: Int?): BarItemBuilder {
            this.color = color
            return this
        }

        /**
         * Hide the label (shown by default)
         */
        fun hideLabel(): BarItemBuilder {
            this.isLabelVisible = false
            return this
        }

        open fun build(): BarItem {
            return BarItem(this)
        }
    }

    companion object {
        private const val TAG = "BarItem"
    }
}
