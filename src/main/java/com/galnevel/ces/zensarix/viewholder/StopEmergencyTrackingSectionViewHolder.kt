/*
 * Holds the row that stops emergency tracking, which the adapter adds only while tracking is
 * shown. It displays a themed text and icon and reports taps on the whole row.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTheme
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class StopEmergencyTrackingSectionViewHolder(
    view: View,
    private val tipTheme: TipTheme,
    private val clickListener: ItemClickListener?
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val textView: AzimovTextView = view.findViewById(R.id.stop_emergency_tracking_text)
    private val iconView: AzimovImageView = view.findViewById(R.id.stop_emergency_tracking_icon)

    init {
        // Listens on the root item view, so any tap inside the row counts and the listener
        // receives that root view.
        view.setOnClickListener(this)
    }

    /**
     * The text size is applied on each bind. A color is applied only when TipTheme has one;
     * otherwise the existing color stays.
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

    override fun onClick(view: View) {
        // The position may be -1 (RecyclerView.NO_POSITION) when the holder no longer maps to a
        // row.
        clickListener?.onItemClick(view, adapterPosition)
    }
}
