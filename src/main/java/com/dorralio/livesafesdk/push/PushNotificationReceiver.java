package com.dorralio.livesafesdk.push;

import android.content.Context;
import android.util.Log;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.utils.AnalyticsUtils;

import org.json.JSONObject;

/**
 * Dispatches push notification payloads to registered observers and displays a notification
 * when no observer handles the payload.
 */
public final class PushNotificationReceiver extends ZensaRixBroadcastReceiver {
    private static final String TAG = "PushNotificationReceiver";
    private PushObservable pushObservable;
    private Context context;

    /**
     * Lets chat pushes from the current user through when they carry source "zensarix".
     */
    private boolean isSourceZensaRix(JSONObject json) {
        return json.has("source") && json.optString("source").equals("zensarix");
    }

    /**
     * Send broadcast check-in drill to be observed. If there are no observers, display the notification.
     */
    private void sendBroadcastCheckInDrillOrderedBroadcast(final JSONObject json) {
        // Drill pushes use the check-in observers and the check-in notification, the same as
        // regular check-ins.
        if (!pushObservable.notifyCheckInObservers(json)) {
            PushNotificationFactory factory = new PushNotificationFactory(context);
            factory.showBroadcastCheckInNotification(json);
        }
    }

    /**
     * Send broadcast check-in to be observed. If there are no observers, display the notification.
     */
    private void sendBroadcastCheckInOrderedBroadcast(final JSONObject json) {
        if (!pushObservable.notifyCheckInObservers(json)) {
            PushNotificationFactory factory = new PushNotificationFactory(context);
            factory.showBroadcastCheckInNotification(json);
        }
    }

    /**
     * Send broadcast to be observed. If there are no observers, display the notification.
     */
    private void sendBroadcastOrderedBroadcast(final JSONObject json) {
        if (!pushObservable.notifyBroadcastObservers(json)) {
            PushNotificationFactory factory = new PushNotificationFactory(context);
            factory.showBroadcastNotification(json);
        }
    }

    /**
     * Send chat message to be observed. If there are no observers, display the notification.
     */
    private void sendChatOrderedBroadcast(final JSONObject json) {
        // skip messages sent by the current user unless they come from ZensaRix
        if ((json.has(USER_ID) && json.optInt(USER_ID, -1) == ZensaRixSDK.getInstance().getUser().getId())
                && !isSourceZensaRix(json)) {
            return;
        }

        // Reached for other users' messages, for ZensaRix-sourced ones, and when userid is absent.
        // The check above needs a current user.
        if (!pushObservable.notifyChatObservers(json)) {
            PushNotificationFactory factory = new PushNotificationFactory(context);
            factory.showChatNotification(json);
        }
    }

    /**
     * Send report published message to be observed. If there are no observers, display the notification.
     */
    private void sendPublishedTipOrderedBroadcast(final JSONObject json) {
        if (!pushObservable.notifyPublishObservers(json)) {
            PushNotificationFactory factory = new PushNotificationFactory(context);
            factory.showPublishedNotification(json);
        }
    }

    /**
     * Receives any push notifications that come in and dispatches them by type.  Notifications that no
     * observer handles are shown by {@link PushNotificationFactory}.
     *
     * @param context     Context of the push.
     * @param packageName Package the push is addressed to, or null.
     * @param payload     Push payload.
     */
    public void onReceive(final Context context, final String packageName, final JSONObject payload) {
        // Pushes addressed to another package are ignored entirely.
        if (isForOurPackage(context, packageName)) {
            // Stored before dispatch because the send methods build their factories from this
            // field.
            this.context = context;

            if (payload == null) {
                // A null payload is only tracked, then dropped.
                AnalyticsUtils.trackEvent(ZensaRixSDK.getInstance().getTracker(), AnalyticsUtils.NON_FATAL, AnalyticsUtils.PUSH_DATA_NULL, packageName);
                return;
            }

            // Without a session, the push is handled again once startSession succeeds; if it
            // fails, the push is dropped silently. The retry calls onReceive itself, so the
            // package and payload checks run again.
            if (!ZensaRixSDK.isSessionStarted()) {
                // start a session first and handle the push again once it is started
                ZensaRixSDK.getInstance().startSession(new Result<Void>() {
                    @Override
                    public void call(Void response) {
                        PushNotificationReceiver.this.onReceive(context, packageName, payload);
                    }
                }, new Result<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }, null);

                return;
            }

            // Must be set before dispatch because every send method reads this field.
            pushObservable = PushObservable.Companion.getInstance();

            // Each type needs its news type plus a positive id. A payload that matches none is
            // logged and never shown.
            if (isChat(payload)) {
                sendChatOrderedBroadcast(payload);
            } else if (isBroadcast(payload)) {
                sendBroadcastOrderedBroadcast(payload);
            } else if (isBroadcastCheckIn(payload)) {
                sendBroadcastCheckInOrderedBroadcast(payload);
            } else if (isPublishedTip(payload)) {
                sendPublishedTipOrderedBroadcast(payload);
            } else if (isBroadcastCheckInDrill(payload)) {
                sendBroadcastCheckInDrillOrderedBroadcast(payload);
            } else {
                Log.e(TAG, "invalid push notification! " + payload.toString());
            }
        }
    }
}
