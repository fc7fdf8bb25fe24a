package com.pritelor.push.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A push that carries a rich message id has arrived on the device.
 */
class RichPushArrivedTrackEvent(messageId: String) : TrackEvent {

    override val name: String = "rich_push_arrived.v1"

    override val properties: Map<String, Any> = mapOf("message_id" to messageId)
}
