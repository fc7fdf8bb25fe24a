/*
 * Formats a batch of locations into a title and a coordinate text, and either saves them to the
 * default shared preferences or posts them as a notification. It also posts an ongoing emergency
 * notification that carries a stop action. The constructor stores the context and list and, on API
 * 26+, creates the "default" channel through the lazily created notification manager. Every other
 * instance method reads those fields. Title and text are rebuilt on each call, so the timestamp in
 * the title is the time of that call.
 */
package com.dorralio.locationtracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Class to process location results.
 */
public class LocationResultHelper {

    /**
     * Notification ids: the emergency notification uses 600 and showNotification uses 60. Because
     * they differ, both can be shown at once, and posting again with the same id replaces the
     * earlier one.
     */
    public static final int EMERGENCY_NOTIFICATION_ID = 600;
    /**
     * Preference key written by saveResults and read by getSavedLocationResult, which returns an
     * empty default when nothing has been saved.
     */
    static final String KEY_LOCATION_UPDATES_RESULT = "location-update-result";
    static final int PASSIVE_NOTIFICATION_ID = 60;

    /**
     * Created on first use by getNotificationManager, which every other caller goes through.
     */
    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Held by reference and read on every title or text build, so it must be non-null.
     */
    private List<Location> mLocations;

    public LocationResultHelper(Context context, List<Location> locations) {
        mContext = context;
        mLocations = locations;

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,
                    context.getString(R.string.default_channel), NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    private static final String PRIMARY_CHANNEL = "default";

    /**
     * Returns the text listing the coordinates of the {@link Location} objects.
     */
    private String getLocationResultText() {
        // An empty batch yields the unknown_location string instead of an empty text.
        if (mLocations.isEmpty()) {
            return mContext.getString(R.string.unknown_location);
        }

        // Each location becomes one parenthesised pair followed by a newline. For example, (1.5,
        // 2.5) and (3.0, 4.0) give "(1.5, 2.5)\n(3.0, 4.0)\n", with the trailing newline included.
        StringBuilder sb = new StringBuilder();
        for (Location location : mLocations) {
            sb.append("(");
            sb.append(location.getLatitude());
            sb.append(", ");
            sb.append(location.getLongitude());
            sb.append(")");
            sb.append("\n");
        }
        return sb.toString();
    }

    private String getLocationResultTitle() {
        // The list size is both the plural quantity and the format argument. For 3 locations the
        // plural form for 3 is chosen with 3 filled in, then ": " and the current date and time in
        // the default locale format are appended.
        String numLocationsReported = mContext.getResources().getQuantityString(
                R.plurals.num_locations_reported, mLocations.size(), mLocations.size());
        return numLocationsReported + ": " + DateFormat.getDateTimeInstance()
                .format(new Date());
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Saves location result as a string to {@link android.content.SharedPreferences}.
     */
    void saveResults() {
        // Stored as the title, a newline, then the coordinate lines; apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(KEY_LOCATION_UPDATES_RESULT, getLocationResultTitle() + "\n" +
                        getLocationResultText())
                .apply();
    }

    /**
     * Fetches location results from {@link android.content.SharedPreferences}.
     */
    static String getSavedLocationResult(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_LOCATION_UPDATES_RESULT, "");
    }

    /**
     * Gets the action to add to emergency notifications that will cause the tracker to be
     * disabled when clicked.
     * @param context the current context
     */
    private static NotificationCompat.Action getStopAction(Context context){
        // An explicit broadcast to LocationTrackerStopReceiver. With request code 0 and
        // FLAG_UPDATE_CURRENT, every call maps to the same PendingIntent instead of creating a new
        // one.
        final Intent stopIntent = new Intent(context, LocationTrackerStopReceiver.class );
        stopIntent.setAction("com.dorralio.locationtracker.STOP");
        final PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Action stopAction =
                new NotificationCompat.Action.Builder(R.drawable.android_emergency_notification_icon,
                        "stop", pendingIntentStop).build();
        return stopAction;
    }

    /**
     * Ongoing, so the user cannot swipe it away; the stop action added below is the way provided
     * to end tracking from it.
     */
    public void showEmergencyNotification(){
        final NotificationManager notificationManager = getNotificationManager();
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "");
        notificationBuilder.setContentTitle(mContext.getString(com.dorralio.livesafesdk.R.string.location_tracking_notification_title));
        notificationBuilder.setContentText(mContext.getString(com.dorralio.livesafesdk.R.string.location_tracking_notification_message));
        notificationBuilder.setSmallIcon(R.drawable.anim_emergency_notification);
        notificationBuilder.setOngoing(true);
        // On API 26+ the builder's initial channel id is replaced by the high-importance
        // "com.dorralio.sdk" channel, which is created here with red lights and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.dorralio.sdk";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Location",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads this as alternating off and on durations in milliseconds, starting
            // with a 100 ms delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(channelId);
        }
        notificationBuilder.addAction(getStopAction(mContext));
        getNotificationManager().notify(EMERGENCY_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Displays a notification with the location results.
     */
     void showNotification() {
        // Reads the persisted requesting type: only PASSIVE gives "Passive: ", and any other
        // value, DEAD included, gives "Active: ".
        String type = LocationRequestHelper.getRequestingType(mContext) == RequestingType.PASSIVE ? "Passive: " : "Active: ";
        // Auto-cancel removes the notification when it is tapped, unlike the ongoing emergency
        // notification.
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setContentTitle(type + getLocationResultTitle())
                .setContentText(getLocationResultText())
                .setSmallIcon(R.drawable.android_emergency_notification_icon)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.dorralio.sdk";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "Location",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Reads the field directly; it is non-null only because the constructor already called
            // getNotificationManager under the same API 26 condition.
            mNotificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(channelId);
        }

        getNotificationManager().notify(PASSIVE_NOTIFICATION_ID, notificationBuilder.build());
    }
}
