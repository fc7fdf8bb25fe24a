/*
 * Holds the row that leads to previously submitted tips. It shows a themed text and icon and
 * reports taps on its inner section layout to an optional ItemClickListener.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTheme
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class PreviouslySubmittedTipsViewHolder(
    view: View,
    private val tipTheme: TipTheme,
    private val clickListener: ItemClickListener?
) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * The click listener is attached to this section rather than to the root view. Taps outside it
     * are ignored, and the listener receives this LinearLayout.
     */
    private val rowView: LinearLayout = view.findViewById(R.id.previously_submitted_section)
    private val iconView: AzimovImageView = view.findViewById(R.id.previously_submitted_icon)
    private val textView: AzimovTextView = view.findViewById(R.id.previously_submitted_tips_text)

    init {
        rowView.setOnClickListener(this)
    }

    /**
     * Runs on every bind, including for recycled holders. Text size is always reset, but colors
     * change only when the theme has non-null values.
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
        // adapterPosition may be RecyclerView.NO_POSITION (-1) while an adapter refresh has not
        // been laid out yet. The listener receives it as is.
        clickListener?.onItemClick(view, adapterPosition)
    }
}
