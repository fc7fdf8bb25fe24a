/*
 * Fills one inbox row from a message view model. Tapping the row hands a Nav for the rich push
 * message path, carrying the message id, to ReplaceInfoUtil.
 */
package com.pritelor.push.messages.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.mvi.view.MviListViewHolder
import com.pritelor.push.messages.view.model.MessageViewModel
import com.pritelor.push.messages.view.theme.RichPushMessageTheme
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

open class MessageViewHolder(
    itemView: View,

    protected open val sentTimeFormatter: SentTimeFormatter,

    protected open val theme: RichPushMessageTheme
) : MviListViewHolder<MessageViewModel>(itemView) {

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    protected open val unreadIcon: ImageView = itemView.findViewById(R.id.iv_message_unread)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_message_title)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_message_time)
    protected open val descriptionView: TextView = itemView.findViewById(R.id.tv_message_description)

    override fun bind(item: MessageViewModel) {
        if (item.isRead()) {
            // INVISIBLE rather than GONE keeps the icon's space, so read and unread rows stay
            // aligned.
            unreadIcon.visibility = View.INVISIBLE
        } else {
            unreadIcon.visibility = View.VISIBLE
        }
        unreadIcon.setColorFilter(theme.unreadIndicatorColor)
        titleView.text = item.getTitle()
        descriptionView.text = item.getDescription()
        // The time is formatted against the clock at bind time and stays unchanged until the row
        // is bound again. A null sent time throws here.
        val formattedTimeSent = sentTimeFormatter.formatSentTime(item.getTimeSent()!!,
                System.currentTimeMillis())
        timeView.text = formattedTimeSent.text
        timeView.contentDescription = formattedTimeSent.contentDescription

        // Setting the listener on each bind replaces the previous one, so a recycled row opens the
        // message it currently shows.
        itemView.setOnClickListener {
            val nav = Nav("/richpushmessage").apply {
                serial = item.getId()
            }

            ReplaceInfoUtil.handleNav(nav)
        }

    }

}
