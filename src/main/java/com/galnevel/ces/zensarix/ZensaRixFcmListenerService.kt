package com.galnevel.ces.zensarix

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorralio.livesafesdk.push.ZensaRixPushReceiver
import com.urbanairship.push.fcm.AirshipFirebaseMessagingService
import com.selbero.azimov.Controller

class ZensaRixFcmListenerService : FirebaseMessagingService() {
    private val logTag = "ZensaRixFcmListener"
    override fun onMessageReceived(message: RemoteMessage) {
        val zensaRixPayload = message.data["default"]
        // The payload check runs first, so handleMessage is skipped when "default" is missing or
        // empty. Those messages, and any ZensaRix rejects, go to Airship.
        if (zensaRixPayload.isNullOrEmpty() || !ZensaRixPushReceiver.handleMessage(this, message.data)) {
            AirshipFirebaseMessagingService.processMessageSync(Controller.getAppContext(), message)
        }
    }
}
