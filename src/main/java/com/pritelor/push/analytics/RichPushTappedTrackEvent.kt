package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.TrackEvent
import java.util.Date

/**
 * A rich message was opened from the inbox or a notification.
 */
class RichPushTappedTrackEvent(messageId: String, read: Boolean, sentDate: Date?) : TrackEvent {

    override val name: String = "rich_push_tapped.v1"

    override val properties: Map<String, Any> = mutableMapOf<String, Any>(
        "message_id" to messageId,
        "was_read" to read
    ).apply { sentDate?.let { put("sent_date", it.time) } }
}
