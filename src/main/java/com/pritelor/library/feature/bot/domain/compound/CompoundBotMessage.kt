/*
 * Holds a bot message whose payload is a list of result items, such as sessions or generic links,
 * with the usual identity, timestamp, sender and recipient fields of a domain message.
 */
package com.pritelor.library.feature.bot.domain.compound

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import java.util.Date

data class CompoundBotMessage(
    override val guid: String,
    override val messageStatus: String,
    override val intent: String?,
    override val receivedTimestamp: Date,
    override val sentTimestamp: Date,
    override val recipientGuid: String,
    override val senderGuid: String,
    override val text: String?,
    private val results: List<CompoundBotResult>?,
    override val conversationId: String?,
    override val context: String?,
    override val additionalContent: List<AdditionalContent>?
) : DomainBotMessage<List<CompoundBotResult>> {
    /**
     * The type is fixed and not a constructor argument.
     */
    override val type: String = "compound"
    /**
     * A null results argument becomes an empty list here, so callers never see null.
     */
    val resultList: List<CompoundBotResult> = results.orEmpty()
}
