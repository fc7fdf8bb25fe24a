package com.pritelor.push.messages.data.model

import java.util.Date

/**
 * The default implementation of [Message].
 */
data class DefaultMessage(

    /** Unique identifier for this message. */
    override val id: String,

    /** Title of this message. */
    override val title: String,

    /** Optional rich text message body. */
    override val description: String?,

    /** Time this message was sent. */
    override val timeSent: Date,

    /** Whether the user has read this message. */
    override val read: Boolean,

    /** Whether the user has deleted this message. */
    override val deleted: Boolean,

    /** Optional time this message expires. */
    override val expiry: Date?

) : Message
