/*
 * Builds the inbox's message repository on a local source fed by the Urban Airship rich push
 * inbox, and every call creates a new repository and source.
 */
package com.pritelor.push.urbanairship.data

import com.pritelor.push.messages.DefaultPushInbox
import com.pritelor.push.messages.data.DefaultPushMessageRepository
import com.pritelor.push.messages.data.PushMessageRepository
import com.pritelor.push.urbanairship.data.local.UrbanAirshipLocalMessageSource

/**
 * UA implementation of the [PushInbox]
 */
open class UrbanAirshipPushInbox : DefaultPushInbox() {

    /**
     * Provides access to the [PushMessageRepository]
     */
    override fun messageRepository(): PushMessageRepository {
        // Creating the source registers an inbox listener once UAirship is ready, then publishes
        // the current inbox to its subject.
        return DefaultPushMessageRepository(UrbanAirshipLocalMessageSource())
    }
}
