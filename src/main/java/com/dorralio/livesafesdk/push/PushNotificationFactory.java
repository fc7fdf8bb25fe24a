/*
 * Turns classified push payloads into system notifications for broadcasts, broadcast check-ins,
 * chat messages and published tips. Each method builds the activity Intent for its screen and
 * wraps it in a PendingIntent. It then fills a NotificationCompat builder from the payload's
 * sender and message keys, passes it through NotificationChannel for the icon and channel, and
 * posts it with NotificationManager. The notification id decides which earlier notification a new
 * one replaces: broadcast kinds use the event id, and chat and published tips use the chat id. Key
 * names and id parsers come from the inherited ZensaRixBroadcastReceiver helpers.
 */
package com.dorralio.livesafesdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zensarix.utils.RfiLiteHelper;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.broadcast.BroadcastCheckInActivity;
import com.dorralio.livesafesdk.broadcast.BroadcastDetailsActivity;
import com.dorralio.livesafesdk.chat.ChatActivity;
import com.dorralio.livesafesdk.tip.Tip;

import org.json.JSONObject;

/**
 * Builds and shows notifications for push payloads that no registered observer handled.
 */
public final class PushNotificationFactory extends ZensaRixBroadcastReceiver {
    private static final String TAG = "PushNotificationFactory";
    /**
     * This is the Context passed in, used for intents, resources and the notification service in
     * every show method.
     */
    private Context context;

    public PushNotificationFactory(Context context) {
        this.context = context;
    }

    /**
     * Process a JSON representation of the broadcast check-in and display the notification.
     *
     * @param json JSON object representation of the broadcast check-in.
     */
    void showBroadcastCheckInNotification(final JSONObject json) {
        Intent launchActivityIntent = BroadcastCheckInActivity.createIntent(context, getEventId(json));
        // Using the event id as the request code gives each event its own PendingIntent; with
        // flags 0, a repeat push for the same event gets the existing PendingIntent back
        // unchanged.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, getEventId(json), launchActivityIntent, 0);
        String message = json.optString(BROADCAST_MESSAGE);

        if (message != null) {
            RfiLiteHelper messageHelper = new RfiLiteHelper(message);
            message = messageHelper.getProcessedMessage();
        }

        // The collapsed text shows the RfiLiteHelper-processed message, while the expanded
        // BigTextStyle shows the raw message value from the payload.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel.getPRIMARY_CHANNEL())
                .setContentTitle(String.format(context.getString(R.string.push_broadcast_title_format), json.optString(BROADCAST_SENDER)))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(json.optString(BROADCAST_MESSAGE)))
                .setContentIntent(pendingResultIntent)
                .setAutoCancel(true);

        NotificationChannel.safeBuild(mBuilder, R.drawable.ls_ic_broadcast_24dp);

        NotificationChannel.setNotificationChannel(context, mBuilder);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the notification id is the event id, a second push for the same event replaces
        // the shown notification instead of adding another one; a payload without eventid uses -1.
        mNotificationManager.notify(getEventId(json), mBuilder.build());
    }

    /**
     * Process a JSON representation of the broadcast and display the notification.
     *
     * @param json JSON object representation of the broadcast.
     */
    void showBroadcastNotification(final JSONObject json) {
        // The notification id and request code come from eventid, not from the broadcastid that
        // isBroadcast checked. The id is read once here and reused in both places.
        int eventId = getEventId(json);
        Intent launchActivityIntent = BroadcastDetailsActivity.createIntent(context, eventId);
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, eventId, launchActivityIntent, 0);
        String message = json.optString(BROADCAST_MESSAGE);
        if (message != null) {
            RfiLiteHelper messageHelper = new RfiLiteHelper(message);
            message = messageHelper.getProcessedMessage();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel.getPRIMARY_CHANNEL())
                .setContentTitle(String.format(context.getString(R.string.push_broadcast_title_format), json.optString(BROADCAST_SENDER)))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(json.optString(BROADCAST_MESSAGE)))
                .setContentIntent(pendingResultIntent)
                .setAutoCancel(true);

        NotificationChannel.safeBuild(mBuilder, R.drawable.ls_ic_broadcast_24dp);

        NotificationChannel.setNotificationChannel(context, mBuilder);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(eventId, mBuilder.build());
    }

    /**
     * Process a JSON representation of the chat and display the notification.
     *
     * @param json JSON object representation of the chat.
     */
    void showChatNotification(final JSONObject json) {
        // The Tip carries only its id, which is taken from the eventid key because TIP_ID and
        // EVENT_ID name the same key.
        Tip tip = new Tip.Builder().setId(getTipId(json)).build();
        Intent launchActivityIntent = ChatActivity.createIntent(context, tip);
        // If ChatActivity is already in the task, the activities above it are finished and it is
        // brought to the front instead of being stacked again.
        launchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The shared static counter is bumped before use, so successive chat notifications get
        // request codes 1, 2, 3 and so on. FLAG_CANCEL_CURRENT cancels any matching PendingIntent
        // before a new one is created.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, ++PENDING_INTENT_REQUEST_CODE, launchActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel.getPRIMARY_CHANNEL())
                .setContentTitle(String.format(context.getString(R.string.push_chat_title_format), json.optString(BROADCAST_SENDER)))
                .setContentText(json.optString(BROADCAST_MESSAGE))
                .setContentIntent(pendingResultIntent)
                .setAutoCancel(true);

        NotificationChannel.safeBuild(mBuilder, R.drawable.ls_ic_chat);

        NotificationChannel.setNotificationChannel(context, mBuilder);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keying on eventchatid makes a new message in the same chat replace that chat's earlier
        // notification, while different chats stack.
        mNotificationManager.notify(getChatId(json), mBuilder.build());
    }

    /**
     * Process a JSON representation of the published tip and display the notification.
     *
     * @param json JSON object representation of the published tip.
     */
    void showPublishedNotification(final JSONObject json) {
        // For a published tip, the report id serves as the tip id that ChatActivity opens.
        Tip tip = new Tip.Builder().setId(getReportId(json)).build();
        Intent launchActivityIntent = ChatActivity.createIntent(context, tip);
        launchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code and notification id both come from eventchatid, although isPublishedTip
        // only checks reportid; without that key both are -1. FLAG_UPDATE_CURRENT swaps the extras
        // of a matching existing PendingIntent.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, getChatId(json), launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel.getPRIMARY_CHANNEL())
                .setContentTitle(context.getString(R.string.notification_tip_published))
                .setContentText(json.optString(BROADCAST_MESSAGE))
                .setContentIntent(pendingResultIntent)
                .setAutoCancel(true);

        NotificationChannel.safeBuild(mBuilder, R.drawable.ls_ic_chat);

        NotificationChannel.setNotificationChannel(context, mBuilder);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(getChatId(json), mBuilder.build());
    }
}
