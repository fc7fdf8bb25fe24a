/*
 * Turns a bot message into a one-item stream: action messages get their data from a provider in
 * the registry and become compound messages, while all other messages pass through unchanged.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.annotation.SuppressLint
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asCompoundMessage
import com.pritelor.library.feature.bot.data.buildNew
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry
import com.pritelor.library.feature.bot.domain.Bot
import com.pritelor.library.feature.bot.domain.message.BotMessageAdapter
import io.reactivex.Flowable
import java.util.Calendar

/**
 * The calendar is created once per adapter and passed to every fallback message it builds.
 */
class BotLocalCompoundMessageAdapter(
    private val registry: MessageDataProviderRegistry,
    private val calendar: Calendar = Calendar.getInstance()
) : BotMessageAdapter {

    @SuppressLint("CheckResult")
    fun resolveCompound(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        // Only "action" messages are resolved through a data provider; an empty result or an error
        // falls back to a locally built message.
        return if (message.type == "action") {
            // If the registry yields no provider, toSingle emits the original message unchanged;
            // both buildNew fallbacks are built when this chain is assembled, even if neither is
            // used.
            registry.getDataProvider(message).flatMap { provider ->
                provider.loadData(message)
                    .map { message.asCompoundMessage(it) }
                    .switchIfEmpty(message.buildNew(calendar, provider.fallbackMessage))
                    .onErrorResumeNext(message.buildNew(calendar, provider.invalidActionMessage))
            }.toSingle(message)
                .toFlowable()
        } else {
            // Non-action messages skip the registry entirely.
            Flowable.just(message)
        }
    }
}
