/*
 * Builds, for a given bot, a transformer that passes every bot message through a fixed chain of
 * five adapters: suggestion, action, local compound, tile, then simple. Each stage is a flatMap,
 * so one message can turn into zero or more messages before the next stage sees them, and later
 * stages work only on the output of earlier ones. The message data provider registry is read from
 * the component once and shared by the action and compound stages.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.compound.BotLocalCompoundMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotActionMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotSimpleMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotSuggestionMessageAdapter
import com.pritelor.library.feature.bot.domain.message.BotTileMessageAdapter

import io.reactivex.FlowableTransformer

class DefaultBotMessageTransformerProvider(private val botComponent: BotComponent) :
  BotMessageTransformerProvider {
  private val messageDataProviderRegistry: MessageDataProviderRegistry = botComponent.messageDataProviderRegistry

  override fun invoke(bot: Bot): FlowableTransformer<BotMessage, BotMessage> {
    // A fresh adapter is built for each element at each stage. Because flatMap merges inner
    // streams, the output keeps the input order only if the adapters emit synchronously.
    return FlowableTransformer { messageStream ->
      messageStream.flatMap {
        BotSuggestionMessageAdapter(botComponent).getMessages(it, bot)
      }.flatMap {
        BotActionMessageAdapter(messageDataProviderRegistry).getMessages(it, bot)
      }.flatMap {
        BotLocalCompoundMessageAdapter(messageDataProviderRegistry).resolveCompound(it, bot)
      }.flatMap {
        BotTileMessageAdapter().getMessages(it, bot)
      }.flatMap {
        BotSimpleMessageAdapter().getMessages(it, bot)
      }
    }
  }
}
