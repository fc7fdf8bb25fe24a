package com.pritelor.push.urbanairship.service

import com.pritelor.push.config.PushConfig
import com.pritelor.push.service.DefaultPushService
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.urbanairship.Autopilot
import com.urbanairship.UAirship

/**
 * The push service on the push SDK: the SDK takes off through UAAutopilot; the user's choice is
 * its user-notifications flag, the token is its channel id.
 */
open class UrbanAirshipPushService(config: PushConfig) : DefaultPushService(config) {

    override val isRunning: Boolean
        get() = UAirship.isFlying()

    override fun start() {
        // Without credentials the SDK is left grounded, and every getter answers "off".
        if (config.hasAirmailCredentials()) {
            Autopilot.automaticTakeOff(Controller.getAppContext())
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        isOptedIn = isEnabled
        if (isRunning) {
            UAirship.shared().pushManager.userNotificationsEnabled = isEnabled
        }
    }

    override fun isEnabled(): Boolean = isRunning && UAirship.shared().pushManager.userNotificationsEnabled

    override val senderId: String?
        get() = Controller.getAppContext().getString(R.string.AUTH_push_notification_sender_id)

    override val appKey: String
        get() = Controller.getAppContext().getString(R.string.AUTH_push_notification_app_key)

    override val pushToken: String?
        get() = if (isRunning) UAirship.shared().pushManager.channelId else null

    override val pushTokenKey: String = "ua_channel_id"

    override val pushId: String?
        get() = if (isRunning) UAirship.shared().pushManager.registrationToken else null

    override val pushIdKey: String = "push_registration_id"

    override var isLocationEnabled: Boolean
        get() = isRunning && config.isGeoPushEnabled() && UAirship.shared().locationManager.isLocationUpdatesEnabled
        set(value) {
            if (isRunning) UAirship.shared().locationManager.isLocationUpdatesEnabled = value
        }
}
