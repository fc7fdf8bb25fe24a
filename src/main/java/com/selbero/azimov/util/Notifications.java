/*
 * Builds and posts notifications on one default channel id. showActivityNotification wraps an
 * activity intent in a PendingIntent and passes it to showNotification. That method builds an
 * auto-cancelling notification with sound and vibration and posts it under the given id.
 * getBroadcastIntent makes a PendingIntent for a receiver, carrying requestCode, title and
 * subtitle extras, and createChannel registers a channel. On API 26 and later, a channel with
 * defaultChannelId must be created before notifications posted on it are shown.
 */
package com.selbero.azimov.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public class Notifications {

    public static String defaultChannelId = "com.pritelor.notifications.default";

    /**
     * Get a Broadcast intent to specify at a later time.
     */
    public static PendingIntent getBroadcastIntent(int requestCode, String title, String subtitle, Class broadCastReceiver) {
        Intent intent = new Intent(Controller.getAppContext(), broadCastReceiver);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        // FLAG_UPDATE_CURRENT makes a later call with the same requestCode and receiver reuse the
        // pending intent and replace its extras with the new ones.
        return PendingIntent.getBroadcast(Controller.getAppContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showActivityNotification(Context context, String title, String subtitle, Class activity, int notificationId) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // notificationId doubles as the request code, so distinct ids give distinct pending
        // intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
        showNotification(context, title, subtitle, pendingIntent, notificationId);
    }

    public static void showNotification(Context context, String title, String subtitle, PendingIntent pendingIntent, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, defaultChannelId);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(title);
        builder.setAutoCancel(true); // remove notification on click
        builder.setContentText(subtitle);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Sound and vibrate are OR-ed into the built notification's defaults, keeping any defaults
        // already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * The annotation adds no runtime check, so callers must ensure API 26 or later, where
     * NotificationChannel exists.
     */
    @TargetApi(26)
    public static void createChannel(Context context, String id, String name, String description, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
