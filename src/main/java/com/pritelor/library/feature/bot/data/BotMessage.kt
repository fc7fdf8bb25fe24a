/*
 * Defines the chat message record, which carries a nullable numeric id alongside a separate string
 * guid, plus sender, recipient, timestamps, payload and conversation fields; the secondary
 * constructor gives an existing message an assigned id.
 */
package com.pritelor.library.feature.bot.data

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent

import java.util.Date

/**
 * id is null until one is assigned. guid is a separate key, built by BotUtil.computeHash in
 * this package.
 */
data class BotMessage @JvmOverloads constructor(
    val id: Long? = null,
    val guid: String,
    val requestStatus: String,
    val type: String,
    val intent: String?,
    val receivedTimestamp: Date,
    val sentTimestamp: Date,
    val recipientGuid: String,
    val senderGuid: String,
    val text: String?,
    val data: BotMessageData,
    val conversationId: String?,
    val context: String?,
    val additionalContent: List<BotAdditionalContent>?
) {
    /**
     * Copies every field of message unchanged except id, giving the same result as message.copy(id
     * = id).
     */
    constructor(id: Long, message: BotMessage) : this(
        id,
        message.guid,
        message.requestStatus,
        message.type,
        message.intent,
        message.receivedTimestamp,
        message.sentTimestamp,
        message.recipientGuid,
        message.senderGuid,
        message.text,
        message.data,
        message.conversationId,
        message.context,
        message.additionalContent
    )

    /**
     * Empty, but gives extension functions a BotMessage.Companion receiver to attach to.
     */
    companion object
}
