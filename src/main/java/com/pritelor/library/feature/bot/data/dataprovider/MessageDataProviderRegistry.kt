/*
 * Defines the two provider lookups for a message, one for compound message data and one for action
 * data. Both return a Maybe, so finding nothing gives an empty result rather than an error.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.CompoundBotMessageData

import io.reactivex.Maybe

/**
 * Registry of message data providers and utilities related to provider lookup
 */
interface MessageDataProviderRegistry {

    fun getDataProvider(message: BotMessage) : Maybe<BotMessageDataProvider<CompoundBotMessageData>>

    fun getActionDataProvider(message: BotMessage) : Maybe<BotMessageDataProvider<ActionBotMessageData>>
}
