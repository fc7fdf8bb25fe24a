/*
 * Holds a section header. It shows a title in the theme's header size and header color, and takes
 * no clicks.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTheme
import com.selbero.azimov.view.AzimovTextView

class TipTypeHeaderViewHolder(view: View, private val tipTheme: TipTheme) :
    RecyclerView.ViewHolder(view) {

    private val textView: AzimovTextView = view.findViewById(R.id.header_text)

    fun bind(text: String) {
        textView.text = text
        textView.textSize = tipTheme.headerTextSize
        // A null header color leaves the color from the layout, or from an earlier bind, in place.
        tipTheme.headerTextColor?.let { color -> textView.setTextColor(color) }
    }
}
