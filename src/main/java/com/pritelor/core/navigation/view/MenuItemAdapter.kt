/*
 * Shows one drawer list. The factory decides each row's view type and creates its holder, and the
 * theme is passed to every bind. Replacing the items or moving the selection redraws every row,
 * and each bind sets the row's selected state afresh.
 */
package com.pritelor.core.navigation.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.navigation.view.item.MenuItem
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolderFactory

/**
 * The rows of one drawer list; the row at the selected position is shown selected.
 */
class MenuItemAdapter(private val theme: DrawerMenuTheme,
                      private val factory: MenuItemViewHolderFactory) : RecyclerView.Adapter<MenuItemViewHolder>() {

    private var items: List<MenuItem> = emptyList()
    /**
     * Rows are numbered from 0, so -1 means no row is selected.
     */
    private var selectedPosition = -1

    fun setItems(items: List<MenuItem>) {
        this.items = items
        // The whole list is redrawn because the new list shares nothing with the old one that the
        // adapter could compare.
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Redraws every row so that both the old and the new selected row update.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The factory gives the position of the row's inflater in its list, and create uses that
     * number to find the same inflater again.
     */
    override fun getItemViewType(position: Int): Int = factory.getViewType(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder =
        factory.create(LayoutInflater.from(parent.context), parent, viewType)

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], theme)
        // Set on every bind, so a recycled row that was selected before doesn't stay selected at
        // its new position.
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun onViewRecycled(holder: MenuItemViewHolder) {
        // Lets the holder let go of what it held before it is reused.
        holder.recycle()
    }
}
