/*
 * Contract for deriving an updated domain message from a sent message and the response that the
 * bot API service returned for it.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotApiServiceResponse
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage

interface BotUpdateResponseUseCase {
  fun applyResponse(
    message: DomainBotMessage<*>,
    response: BotApiServiceResponse
  ): DomainBotMessage<*>
}
