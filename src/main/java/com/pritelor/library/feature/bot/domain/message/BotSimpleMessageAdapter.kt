/*
 * Turns one incoming bot message into a one-item stream, converting it to the simple form unless
 * its type marks it as a special kind.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asSimpleBotMessage
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable
import io.reactivex.Single

class BotSimpleMessageAdapter : BotMessageAdapter {

    fun getMessages(message: BotMessage, bot: Bot): Flowable<BotMessage> {
        return Single.create<BotMessage> { emitter ->

            val messages = when (message.type) {

                // special cases
                "action",
                "compound",
                "tile",
                "suggestion" -> message

                //default
                else -> message.asSimpleBotMessage()
            }

            // The when always yields a value, so the Single always succeeds: "action", "compound",
            // "tile" and "suggestion" pass through unchanged, and any other type goes through
            // asSimpleBotMessage.
            emitter.onSuccess(messages)

        }.toFlowable()
    }
}
