/*
 * Domain form of a bot message that carries an Android Uri as its payload in data; every
 * DomainBotMessage property except type comes from the constructor.
 */
package com.pritelor.library.feature.bot.domain.message

import android.net.Uri
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

data class ActionBotMessage(override val guid: String,
                            override val messageStatus: String,
                            override val intent: String?,
                            override val receivedTimestamp: Date,
                            override val sentTimestamp: Date,
                            override val recipientGuid: String,
                            override val senderGuid: String,
                            override val text: String?,
                            val data: Uri,
                            override val conversationId: String?,
                            override val context: String?,
                            override val additionalContent: List<AdditionalContent>?
) : DomainBotMessage<android.net.Uri> {

    /**
     * Computed on each read and always "action". It is not a constructor parameter, so no instance
     * can report another type.
     */
    override val type: String
        get() = "action"

}
