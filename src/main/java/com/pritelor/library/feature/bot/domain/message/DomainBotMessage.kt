/*
 * Read-only contract for a bot message in the domain layer, generic over its payload type. The
 * empty companion object allows extension functions to be declared on DomainBotMessage.Companion.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

/**
 *
 * Domain model of bot-message
 *
 **/

interface DomainBotMessage<T> {

    //messaging metadata
    val guid: String
    val text: String?
    val recipientGuid: String
    val type: String
    val sentTimestamp: Date
    val receivedTimestamp: Date
    val messageStatus: String
    val context: String?
    val intent: String?
    val senderGuid: String
    val additionalContent: List<AdditionalContent>?
    val conversationId: String?

    companion object

}
