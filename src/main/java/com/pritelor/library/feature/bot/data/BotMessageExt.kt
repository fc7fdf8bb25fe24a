/*
 * Extension helpers that derive new BotMessage values through data-class copy, each switching the
 * type string and most also replacing the data payload; buildNew also stamps a fresh time and
 * guid.
 */
package com.pritelor.library.feature.bot.data

import io.reactivex.Maybe

import java.util.Calendar
import java.util.Date

fun BotMessage.asCompoundMessage(data: CompoundBotMessageData) : BotMessage {
    return this.copy(
        type = "compound",
        data = data
    )
}

/**
 * Only type changes; the existing data payload is kept as is.
 */
fun BotMessage.asTileBotMessage() : BotMessage {
    return this.copy(
        type = "tile"
    )
}

fun BotMessage.asActionBotMessage(data: ActionBotMessageData) : BotMessage {
    return this.copy(
        type = "action",
        data = data
    )
}

fun BotMessage.asSimpleBotMessage() : BotMessage {
    return this.copy(
        type = "simple",
        data = EmptyBotMessageData()
    )
}

/**
 * Deferred: the calendar's time is read and the guid computed only when the Maybe is subscribed
 * to, and again on every subscription; id, status, sender, recipient, intent, conversation and
 * context carry over from the receiver.
 */
fun BotMessage.buildNew(calendar: Calendar, text: String?) : Maybe<BotMessage> {
    return Maybe.create<BotMessage> {
        val timestamp = Date(calendar.timeInMillis)
        // Same argument order as BotResponseTransformer (sender, recipient, time); both timestamps
        // below reuse this one value.
        val guid = BotUtil.computeHash(this.senderGuid, this.recipientGuid, timestamp)
        it.onSuccess(
            this.copy(
                guid = guid,
                type = "simple",
                receivedTimestamp = timestamp,
                sentTimestamp = timestamp,
                text = text,
                data = EmptyBotMessageData()
            )
        )
    }
}
