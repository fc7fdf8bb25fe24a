package com.pritelor.library.feature.bot.view.chat

/**
 * Data streamed into a chat row: its text and its send state (0 pending, 1 failed, 2 sent).
 */
open class ChatMessageData @JvmOverloads constructor(
    val text: String?,
    val state: Int = 2
)
