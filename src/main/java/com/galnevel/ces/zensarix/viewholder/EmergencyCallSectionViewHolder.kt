/*
 * Holds the emergency call row. It shows a button text and an icon styled from the shared
 * TipTheme, and reports taps to an optional ItemClickListener.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTheme
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class EmergencyCallSectionViewHolder(
    view: View,
    private val tipTheme: TipTheme,
    private val clickListener: ItemClickListener?
) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Clicks are taken on this inner row, so the view passed to the listener is this LinearLayout,
     * not the holder's whole item view.
     */
    private val rowView: LinearLayout = view.findViewById(R.id.emergency_call_row)
    private val iconView: AzimovImageView = view.findViewById(R.id.emergency_call_icon)
    private val textView: AzimovTextView = view.findViewById(R.id.emergency_call_text)

    init {
        rowView.setOnClickListener(this)
    }

    /**
     * The text size is set on every bind, but colors only when the theme has one. With a null
     * color, the view keeps the color it already had, from the layout or an earlier bind.
     */
    fun bind(text: String) {
        textView.text = text
        textView.textSize = tipTheme.buttonTextSize
        tipTheme.buttonTextColor?.let { color ->
            textView.setTextColor(color)
        }
        tipTheme.iconColor?.let { color ->
            iconView.setColorFilter(color)
        }
    }

    /**
     * adapterPosition can be RecyclerView.NO_POSITION (-1), for example after notifyDataSetChanged
     * and before the next layout. It is passed to the listener unchanged.
     */
    override fun onClick(view: View) {
        clickListener?.onItemClick(view, adapterPosition)
    }
}
