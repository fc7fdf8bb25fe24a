/*
 * Wraps one bot action as a provider whose data is just that action's URI, with its messages taken
 * from the configuration.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotAction
import com.pritelor.library.feature.bot.data.BotMessage

import io.reactivex.Maybe

/**
 * Provider loading the URI of the bot action
 */
class DefaultActionDataProvider(private val action: BotAction, config: Config) :
        BotMessageDataProvider<ActionBotMessageData> {

    override fun loadData(botMessage: BotMessage): Maybe<ActionBotMessageData> {
        // The message argument is ignored, and every call emits the same URI at once.
        return Maybe.just(ActionBotMessageData(action.uri))
    }

    /**
     * Read once at construction, so later changes to the config are not reflected.
     */
    override val invalidActionMessage: String = config.invalidActionMessage

    override val fallbackMessage: String = config.invalidActionMessage
}
