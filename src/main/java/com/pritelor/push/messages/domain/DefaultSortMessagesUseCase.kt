package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

import kotlin.comparisons.compareBy

/**
 * The default implementation of [SortMessagesUseCase].
 * Sorts messages newest to oldest and sorts messages with the same date alphabetically by title.
 */
open class DefaultSortMessagesUseCase : SortMessagesUseCase {

    /**
     * Negated millis put the newest first, so 2000 sorts before 1000. Ties fall back to
     * case-sensitive title order.
     */
    override fun sortMessages(messages: List<Message>) =
        messages.sortedWith(compareBy(
            { -it.timeSent.time },
            { it.title }
        ))

}
