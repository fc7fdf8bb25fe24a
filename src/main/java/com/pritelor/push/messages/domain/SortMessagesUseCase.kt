package com.pritelor.push.messages.domain

import com.pritelor.push.messages.data.model.Message

/**
 * Interface for classes capable of sorting messages
 */
interface SortMessagesUseCase {

    /**
     * Sorts the needed messages
     */
    fun sortMessages(
        messages: List<Message>
    ): List<Message>

}
