package com.pritelor.mvi.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the view to view model mapping.
 *
 * @param itemView the view to display.
 */
abstract class MviListViewHolder<VM: Any>(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Assign the items to the view.
     */
    abstract fun bind(item: VM)
}
