/*
 * Fixed failure response of type "failed": text, intent, context and conversation id are null,
 * data is empty, it is not a text response, and the timestamp records construction time.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import java.util.Date

class FailedApiServiceResponse: BotApiServiceResponse {

    override val type = "failed"
    override val text = null
    override val intent = null
    override val data = EmptyBotMessageData()
    override val context = null
    override val conversationId = null
    override val isTextResponse = false
    override val additionalContent: List<BotAdditionalContent>? = null
    override val timestamp = Date()
}
