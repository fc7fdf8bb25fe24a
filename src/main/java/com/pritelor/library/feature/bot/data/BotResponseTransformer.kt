/*
 * Turns one BotApiServiceResponse into at most one BotMessage sent from the bot to the user,
 * emitted lazily as a Flowable; the class is open so transform can be overridden.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.domain.Bot

import io.reactivex.Flowable
import io.reactivex.Single

open class BotResponseTransformer {

    open fun transform(userId: String, bot: Bot, response: BotApiServiceResponse) : Flowable<BotMessage> {
        // Non-text replies and replies with null or empty text yield no message.
        if (!response.isTextResponse || response.text.isNullOrEmpty()) {
            return Flowable.empty()
        }

        return Single.create<BotMessage> {
            // Sender first, then recipient, then time, matching buildNew; id stays null and status
            // is fixed to success.
            val guid = BotUtil.computeHash(bot.iconKey, userId, response.timestamp)
            it.onSuccess(
                BotMessage(
                    null,
                    guid,
                    "success",
                    response.type,
                    response.intent,
                    response.timestamp,
                    response.timestamp,
                    userId,
                    bot.iconKey,
                    response.text,
                    response.data,
                    response.conversationId,
                    response.context,
                    response.additionalContent
                )
            )
        }.toFlowable()
    }
}
