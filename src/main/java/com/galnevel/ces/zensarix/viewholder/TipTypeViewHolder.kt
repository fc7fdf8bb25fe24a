/*
 * Holds one tip type row: the tip's name as text and an icon loaded from the tip's icon string.
 * Both are styled from TipTheme, and taps on the whole row go to the optional listener.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.galnevel.ces.R
import com.galnevel.ces.zensarix.TipTheme
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.view.AzimovImageView
import com.selbero.azimov.view.AzimovTextView

class TipTypeViewHolder(
    view: View,
    private val tipTheme: TipTheme,
    private val clickListener: ItemClickListener?
) :
    RecyclerView.ViewHolder(view), View.OnClickListener {

    private val iconView: AzimovImageView = view.findViewById(R.id.tip_type_icon)
    private val textView: AzimovTextView = view.findViewById(R.id.tip_type_name)

    init {
        view.setOnClickListener(this)
    }

    /**
     * The text parameter receives the tip type's name, and the icon parameter receives its icon
     * string, passed to ImageUtil exactly as given.
     */
    fun bind(text: String, icon: String) {
        textView.text = text
        textView.textSize = tipTheme.buttonTextSize
        tipTheme.buttonTextColor?.let { color ->
            textView.setTextColor(color)
        }
        tipTheme.iconColor?.let { color ->
            iconView.setColorFilter(color)
        }

        // The image is requested again on every bind. The default_tip_icon drawable from Theme is
        // set as the placeholder before load() is called.
        val img = ImageUtil.PopulateImageView.create(iconView, icon)
        img.setPlaceholder(Theme.loadDrawable("default_tip_icon", true))
        img.load()
    }

    override fun onClick(view: View) {
        // adapterPosition may be RecyclerView.NO_POSITION (-1) for a holder that no longer maps to
        // a row, so the value passed on can be -1.
        clickListener?.onItemClick(view, adapterPosition)
    }
}
