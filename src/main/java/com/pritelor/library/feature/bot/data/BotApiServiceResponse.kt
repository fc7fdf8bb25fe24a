/*
 * One reply from BotApiService; BotResponseTransformer drops it unless isTextResponse holds and
 * text is non-empty, and builds the guid from timestamp.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent

import java.util.Date

interface BotApiServiceResponse {
    val context: String?
    val intent: String?
    val type: String
    val isTextResponse: Boolean
    val data: BotMessageData
    val additionalContent: List<BotAdditionalContent>?
    val conversationId: String?
    val text: String?
    val timestamp: Date
}
