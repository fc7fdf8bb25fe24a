package com.dorralio.livesafesdk.push;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Takes a push message's data from the app's messaging service. The SDK's payload is the JSON
 * under "default"; when it is one of the SDK's push types it is handed to
 * PushNotificationReceiver and true is returned, otherwise false, so the app passes it on.
 */
public final class ZensaRixPushReceiver {

    public static boolean handleMessage(Context context, Map<String, String> data) {
        JSONObject payload;
        try {
            payload = new JSONObject(data.get("default"));
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        if (!(ZensaRixBroadcastReceiver.isChat(payload) || ZensaRixBroadcastReceiver.isBroadcast(payload)
                || ZensaRixBroadcastReceiver.isBroadcastCheckIn(payload) || ZensaRixBroadcastReceiver.isPublishedTip(payload)
                || ZensaRixBroadcastReceiver.isBroadcastCheckInDrill(payload))) {
            return false;
        }
        new PushNotificationReceiver().onReceive(context, null, payload);
        return true;
    }
}
