/*
 * Wraps one suggestion ChatMessage as chat message data with null text.
 */
package com.pritelor.library.feature.bot.view.chat

internal class SuggestionChatMessageData(
    suggestion: ChatMessage
) : ChatMessageData(null) {

    val chatMessage: ChatMessage = suggestion

}
