/*
 * Carries one bot message as an immutable data-class value implementing DomainBotMessage with a
 * String type argument.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

/**
 * Intent, text, conversation id, context and additional content may be null; the guids, type,
 * status and both timestamps are required.
 */
data class SimpleBotMessage(
    override val guid: String,
    override val type: String,
    override val messageStatus: String,
    override val intent: String?,
    override val receivedTimestamp: Date,
    override val sentTimestamp: Date,
    override val recipientGuid: String,
    override val senderGuid: String,
    override val text: String?,
    override val conversationId: String?,
    override val context: String?,
    override val additionalContent: List<AdditionalContent>?
) : DomainBotMessage<String>
