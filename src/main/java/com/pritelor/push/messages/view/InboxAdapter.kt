/*
 * Binds message view models to rows of the push inbox layout. Every holder shares the adapter's
 * formatter and theme, and lists are diffed by message id.
 */
package com.pritelor.push.messages.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.theme.RichPushMessageTheme
import com.selbero.azimov.R

open class InboxAdapter(

    protected open val sentTimeFormatter: SentTimeFormatter,

    protected open val theme: RichPushMessageTheme

) : MviListAdapter<MessageViewModel>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.row_push_inbox, parent, false)

        return MessageViewHolder(view, sentTimeFormatter, theme)
    }

    override fun createDiffCallback(
        oldList: List<MessageViewModel>,
        newList: List<MessageViewModel>
    ): DiffUtil.Callback =
        InboxDiffCallback(oldList, newList)

    /**
     * Only item identity is defined here; the content comparison is inherited from the
     * DiffCallback base.
     */
    protected open class InboxDiffCallback(
        oldList: List<MessageViewModel>,
        newList: List<MessageViewModel>
    ) : DiffCallback<MessageViewModel>(oldList, newList) {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val messageViewModelOld = oldList[oldItemPosition]
            val messageViewModelNew = newList[newItemPosition]
            // Two rows count as the same item when their ids match, even if their other fields
            // changed.
            return messageViewModelOld.getId() == messageViewModelNew.getId()
        }

    }

}
