/*
 * Callback the row holders use to report the tapped view and its adapter position.
 */
package com.galnevel.ces.zensarix.viewholder

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
