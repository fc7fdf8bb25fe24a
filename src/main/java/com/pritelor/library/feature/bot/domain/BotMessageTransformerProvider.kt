/*
 * Supplies, for each bot, a Flowable transformer that maps bot messages to bot messages.
 */
package com.pritelor.library.feature.bot.domain

import com.pritelor.library.feature.bot.data.BotMessage

import io.reactivex.FlowableTransformer

interface BotMessageTransformerProvider : (Bot) -> FlowableTransformer<BotMessage, BotMessage>
