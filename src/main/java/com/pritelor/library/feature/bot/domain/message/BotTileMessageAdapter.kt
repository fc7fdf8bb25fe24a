/*
 * Emits one tile-form copy of a message per tile item in its additional content, or the message
 * unchanged when there is no tile item.
 */
package com.pritelor.library.feature.bot.domain.message

import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.asTileBotMessage
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileAdditionalContent
import com.pritelor.library.feature.bot.domain.Bot
import io.reactivex.Flowable

class BotTileMessageAdapter: BotMessageAdapter {

    fun getMessages(message: BotMessage, bot: Bot): Flowable<BotMessage> {

        return Flowable.just(message).flatMap {

            // Null content becomes an empty list. Two tile items yield two identical tile
            // messages, because the map ignores the item it receives.
            Flowable.fromIterable(message.additionalContent ?: emptyList())

            // select only tile additional content
            .filter { content -> content is BotTileAdditionalContent }

            .map { message.asTileBotMessage() }

        }.defaultIfEmpty(message)
    }
}
