package com.pritelor.push.messages.data.model

import java.util.Date

/**
 * Deleted and expired messages are still represented here; DefaultAllMessageUseCase drops them
 * before display.
 */
interface Message {

    /** Unique identifier for this message. */
    val id: String

    /** Title of this message. */
    val title: String

    /** Optional rich text message body. */
    val description: String?

    /** Time this message was sent. */
    val timeSent: Date

    /** Whether the user has read this message. */
    val read: Boolean

    /** Whether the user has deleted this message. */
    val deleted: Boolean

    /** Optional time this message expires. */
    val expiry: Date?

}
