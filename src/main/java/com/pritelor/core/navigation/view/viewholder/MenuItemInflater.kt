package com.pritelor.core.navigation.view.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Creates the view holder of one kind of menu row.
 */
interface MenuItemInflater {
    fun inflate(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder
}
