/*
 * Expands an incoming bot message into a stream of messages, choosing the route by comparing its
 * intent with the configured intents. The suggestion intent emits the message in simple form
 * followed by the bot store's messages. The fallback intent does the same only on every Nth
 * fallback per bot, counted in state kept for the life of this adapter. Any other intent turns the
 * buttons in suggestion additional content into separate messages.
 */
package com.pritelor.library.feature.bot.domain.message

import androidx.collection.LongSparseArray
import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.EmptyBotMessageData
import com.pritelor.library.feature.bot.data.asSimpleBotMessage
import com.pritelor.library.feature.bot.data.additionalcontent.BotButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import java.util.Date
import java.util.UUID

class BotSuggestionMessageAdapter(private val botComponent: BotComponent,
                                  private val config: Config = botComponent.config): BotMessageAdapter {

    /**
     * Fallback counts since the last reset, keyed by bot id; a missing key counts as zero.
     */
    private val pendingCounts = LongSparseArray<Int>()

    fun getMessages(message: BotMessage, bot: Bot): Flowable<BotMessage> {

        return when (message.intent) {

            // load repeating suggestions from bot's botstore
            config.intentSuggestion -> loadConfiguredSuggestions(message, bot)

            // load suggestions after X fallbacks from bot's botstore
            config.intentFallback -> resolveSuggestions(message, bot)

            // copy suggestions from additional content
            else -> getAdditionalContentSuggestions(message)
        }
    }

    private fun resolveSuggestions(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        // Without a reset, the message passes through unchanged and the bot store is not queried.
        if (advanceSuggestionCount(bot)) {
            return loadConfiguredSuggestions(message, bot)
        }
        return Flowable.just(message)
    }

    private fun loadConfiguredSuggestions(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        // concatWith subscribes to the store only after the first item completes, so the simple
        // message always comes before the stored suggestions.
        return Flowable.just(message.asSimpleBotMessage())
                .concatWith(botComponent.botStore.getMessages(message.recipientGuid, bot.id, false))
    }
    /**
     * With intentFallbackSuggestionCount 3, successive calls store 1 and 2 and return false, then
     * reach 3, store 0 and return true, so every third fallback loads suggestions. A limit of 1 or
     * less returns true on every call.
     */
    private fun advanceSuggestionCount(bot: Bot): Boolean {

        // first, advance count
        val count = pendingCounts.get(bot.id)?.let { it + 1 } ?: 1

        // then, check if count should be reset
        val resetCount = count >= config.intentFallbackSuggestionCount

        // then, finally update state
        pendingCounts.put(bot.id, if (resetCount) 0 else count)

        return resetCount
    }

    private fun getAdditionalContentSuggestions(message: BotMessage): Flowable<BotMessage> {
        // Each button yields one message. With null additional content, no suggestion content, or
        // no buttons, the inner stream is empty and defaultIfEmpty emits the original message
        // instead.
        return Flowable.just(message).flatMap { message ->
            val recipientGuid = message.recipientGuid
            val senderGuid = message.senderGuid
            message.additionalContent?.run {
                Flowable.fromIterable(this)
                        .filter({ it is BotSuggestionAdditionalContent }) // select only suggestion additionalcontent
                        .ofType(BotSuggestionAdditionalContent::class.java)
                        .flatMap {
                            Flowable.fromIterable(it.buttons)
                        }
                        .map { createSuggestionMessage(it, recipientGuid, senderGuid) }
            }  ?: Flowable.empty()
        }.defaultIfEmpty(message)
    }

    private fun createSuggestionMessage(button: BotButton,
                                        recipientGuid: String,
                                        senderGuid: String): BotMessage  {
        // One timestamp is passed for both time arguments, and each call gets a new random guid
        // along with the button's text.
        val timestamp = Date()
        val guid = UUID.randomUUID().toString()
        return BotMessage(null, guid, "success", "suggestion", null,
                          timestamp, timestamp, recipientGuid, senderGuid,
                          button.text, EmptyBotMessageData(), null, null, null)
    }
}
