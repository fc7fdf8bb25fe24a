/*
 * Hosts a horizontal RecyclerView of suggestion chips and fills it from a stream of
 * ChatMessageData. Each SuggestionChatMessageData in the stream appends its message as a chip, and
 * any other data type clears all chips. Items are applied on the main thread. A new call to
 * setChatMessageData disposes the previous subscription first, so two streams never feed the same
 * adapter.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.selbero.azimov.util.Log
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class SuggestionChipChatMessageViewHolder(
    itemView: View,
    messageTheme: SuggestionChipMessageTheme
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Subscription to the current stream; it is replaced on each setChatMessageData call.
     */
    private var disposable: Disposable? = null

    private val recyclerView: RecyclerView
    private val adapter: SuggestionChipAdapter

    init {
        recyclerView = itemView.findViewById(R.id.rv_suggestion_items)
        adapter = SuggestionChipAdapter(messageTheme)

        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun setSuggestionListener(suggestionListener: ChatMessageAdapter.OnSuggestionListener?) {
        adapter.setSuggestionListener(suggestionListener)
    }

    /**
     * Clears the chips without touching the subscription, so items that still arrive from the
     * stream are added again.
     */
    fun clearSuggestions() {
        adapter.clearItems()
    }

    fun setChatMessageData(messageDataObservable: Flowable<ChatMessageData>?) {
        // Disposing first stops a recycled holder from receiving items from the stream it was
        // bound to before. With a null stream the old one is still disposed, but the field keeps
        // that disposed reference.
        disposable?.dispose()
        messageDataObservable
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = {
                    Log.verbose(TAG, it.toString())
                },
                onNext = {
                    bindChatMessageData(it)
                }
            )
            ?.let {
                disposable = it
            }
    }

    private fun bindChatMessageData(chatMessageData: ChatMessageData) {
        // For example, three suggestion items give three chips. A following non-suggestion item
        // clears them, and later suggestions start a new list.
        if (chatMessageData is SuggestionChatMessageData) {
            adapter.addItem(chatMessageData.chatMessage)
        } else {
            adapter.clearItems()
        }
    }

    companion object {
        private const val TAG = "SuggestionChipChatVH"
    }
}
