/*
 * Maps a stored message to its list view model and passes each field through unchanged, except
 * that a null description becomes an empty string.
 */
package com.pritelor.push.messages.view.model

import com.pritelor.push.messages.data.model.Message

open class MessageViewModelTransformer {
    open fun toViewModel(message: Message): MessageViewModel {
        return DefaultMessageViewModel(
                message.id,
                message.title,
                message.description ?: "",
                message.timeSent,
                message.read
        )
    }
}
