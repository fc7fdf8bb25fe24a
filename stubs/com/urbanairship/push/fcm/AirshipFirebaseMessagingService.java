// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the SDK's FCM entry; hands a message to the inbox (a rich push's message) and the push listeners when the SDK flies.
package com.urbanairship.push.fcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.util.Map;

public class AirshipFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        processMessageSync(getApplicationContext(), message);
    }

    /** Turns the message's data into a push and delivers it; dropped when the SDK has not taken off. */
    public static void processMessageSync(Context context, RemoteMessage message) {
        if (!UAirship.isFlying()) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        PushMessage push = new PushMessage(bundle);
        UAirship.shared().getInbox().receive(push);
        UAirship.shared().getPushManager().deliverPush(push);
    }
}
