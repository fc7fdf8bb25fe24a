/*
 * Declares how a bot message's data is loaded asynchronously, along with the texts a provider
 * exposes for invalid actions and as a fallback.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.BotMessageData

import io.reactivex.Maybe

/**
 * Provider of message data for bot
 */
interface BotMessageDataProvider<T : BotMessageData> {

    fun loadData(message: BotMessage): Maybe<T>

    val invalidActionMessage : String?

    val fallbackMessage : String

}
