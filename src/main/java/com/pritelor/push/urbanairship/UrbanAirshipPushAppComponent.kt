package com.pritelor.push.urbanairship

import com.pritelor.push.PushAppComponent
import com.pritelor.push.config.PushConfig
import com.pritelor.push.messages.PushInbox
import com.pritelor.push.service.PushService
import com.pritelor.push.urbanairship.config.UrbanAirshipPushConfig
import com.pritelor.push.urbanairship.data.UrbanAirshipPushInbox
import com.pritelor.push.urbanairship.service.UrbanAirshipPushService

/**
 * App component providing access to [PushConfig], [PushService], and more
 */
open class UrbanAirshipPushAppComponent : PushAppComponent {

    /**
     * The push configuration
     */
    override val config: PushConfig by lazy { UrbanAirshipPushConfig() }

    /**
     * The push service
     */
    override val service: PushService by lazy {
        // Built on first access from the lazily created config, so the service and config share
        // one instance.
        UrbanAirshipPushService(config)
    }

    /**
     * The push inbox
     */
    override val inbox: PushInbox by lazy { UrbanAirshipPushInbox() }

    /**
     * Start the push service
     */
    override fun start() {
        // Reading service here is what first constructs it, and through it the config.
        service.start()
    }
}
