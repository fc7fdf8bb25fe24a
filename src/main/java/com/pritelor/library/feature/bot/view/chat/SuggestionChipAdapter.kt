/*
 * Shows a list of suggestion ChatMessages as chips, with one SuggestionChipViewHolder per item.
 * The list is read-only and is replaced on every change. The setter calls notifyDataSetChanged, so
 * clearItems and addItem both redraw every chip. The listener stored here is handed to each holder
 * at bind time, so a listener set later reaches only chips bound after that.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme

internal class SuggestionChipAdapter(private val messageTheme: SuggestionChipMessageTheme) :
    RecyclerView.Adapter<SuggestionChipViewHolder>() {

    var items: List<ChatMessage> = emptyList()
        set(value) {
            field = value
            // This is a full refresh with no diff: adding one chip to a list of five rebinds all
            // six.
            notifyDataSetChanged()
        }

    private var suggestionListener: ChatMessageAdapter.OnSuggestionListener? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionChipViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.chat_message_chip_view, parent, false)
            .let {
                SuggestionChipViewHolder(it, messageTheme)
            }

    override fun onBindViewHolder(holder: SuggestionChipViewHolder, position: Int) {
        holder.bindMessage(chatMessage = items[position])
        // Reassigned on every bind, so a recycled holder never keeps a listener from before the
        // last setSuggestionListener call.
        holder.suggestionListener = suggestionListener
    }

    fun setSuggestionListener(suggestionListener: ChatMessageAdapter.OnSuggestionListener?) {
        this.suggestionListener = suggestionListener
    }

    fun clearItems() {
        items = emptyList()
    }

    fun addItem(chatMessage: ChatMessage) {
        // Copies the list and appends to the copy, so the old list is never changed. Duplicate
        // messages are kept as separate chips.
        val list = items.toMutableList().apply {
            add(chatMessage)
        }
        items = list
    }
}
