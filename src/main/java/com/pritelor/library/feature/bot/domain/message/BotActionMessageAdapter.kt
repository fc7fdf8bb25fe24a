package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asActionBotMessage
import com.pritelor.library.feature.bot.data.buildNew
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import java.util.Calendar

/**
 * One Calendar is created per adapter and passed to every fallback and invalid-action message it
 * builds.
 */
class BotActionMessageAdapter(private val registry: MessageDataProviderRegistry,
                              private val calendar: Calendar = Calendar.getInstance()): BotMessageAdapter {

    fun getMessages(message: BotMessage, bot: Bot): Flowable<BotMessage> {

        val isCompound = message.type == "compound"

        //just return incoming messages if those a not action messages of the bot
        if (isCompound || message.intent.isNullOrEmpty()) {
            return Flowable.just(message)
        }

        // load & return action messages
        return loadActionMessages(message)
    }

    private fun loadActionMessages(message: BotMessage): Flowable<BotMessage> {

        // Both buildNew arguments below are evaluated eagerly, each time a provider is found,
        // whatever the load outcome. onErrorResumeNext comes after switchIfEmpty, so an error from
        // loadData is replaced by the invalid-action message.
        return registry.getActionDataProvider(message)

            .flatMap { dataProvider ->

                dataProvider.loadData(message)

                    //success!
                    .map { data -> message.asActionBotMessage(data) }

                    // fallback on empty data
                    .switchIfEmpty(message.buildNew(calendar, dataProvider.fallbackMessage))

                    // on error -> return the provider's invalid action message
                    .onErrorResumeNext(message.buildNew(calendar, dataProvider.invalidActionMessage))
            }

            // ... just return the current message if no data provider was found
            .defaultIfEmpty(message).toFlowable()

    }

}
