/*
 * Holds one reply from the bot API service and exposes it through BotApiServiceResponse, mapping
 * its status flag and display text onto the interface's members.
 */
package com.pritelor.library.feature.bot.data.ebapiservice

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.data.CompoundBotMessageData
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent

import java.util.Date

class EbBotApiServiceResponse(
        private val status: Boolean,
        override val timestamp: Date,
        override val type: String,
        override val intent: String?,
        query: String?,
        displayText: String?,
        override val data: CompoundBotMessageData,
        override val conversationId: String?,
        override val context: String?,
        override val additionalContent: List<BotAdditionalContent>?
) : BotApiServiceResponse {
    /**
     * A true status marks the reply as a text response, and the status itself is exposed only
     * through this property.
     */
    override val isTextResponse: Boolean get() = this.status

    /**
     * The display text passes through unchanged and may be null.
     */
    override val text = displayText
}
