/*
 * Marks a message as "success" or "failed" from the service response. Compound and action messages
 * keep their type through a data-class copy, and every other subtype is rebuilt as a
 * SimpleBotMessage with all of its fields carried over.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage

class DefaultBotUpdateResponseUseCase : BotUpdateResponseUseCase {

  override fun applyResponse(
    message: DomainBotMessage<*>,
    response: BotApiServiceResponse
  ): DomainBotMessage<*> {
    // Only a text response counts as success, and any other response gives "failed".
    val status: String = if (response.isTextResponse) "success" else "failed"

    // Only the status changes. For example, a message of any other subtype comes back as a
    // SimpleBotMessage with the same guid, text and timestamps.
    return when (message) {
      is CompoundBotMessage -> message.copy(messageStatus = status)
      is ActionBotMessage -> message.copy(messageStatus = status)
      else -> SimpleBotMessage(
        message.guid,
        message.type,
        status,
        message.intent,
        message.receivedTimestamp,
        message.sentTimestamp,
        message.recipientGuid,
        message.senderGuid,
        message.text,
        message.conversationId,
        message.context,
        message.additionalContent
      )
    }
  }
}
