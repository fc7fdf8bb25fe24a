package com.pritelor.push

import com.pritelor.core.AppComponent
import com.pritelor.push.config.PushConfig
import com.pritelor.push.messages.PushInbox
import com.pritelor.push.service.PushService

/**
 * Push as the app sees it: its settings, the service that registers the device, and the inbox.
 */
interface PushAppComponent : AppComponent {

    val config: PushConfig

    val service: PushService

    val inbox: PushInbox

    /** Starts the push service. */
    fun start()

    /** The push service starts with the app. */
    override fun initialize() = start()
}
