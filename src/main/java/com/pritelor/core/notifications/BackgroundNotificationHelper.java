/*
 * Builds and posts a system notification from a Nav's alert fields, then records an analytics
 * event when the Nav carries beacon data. The one method takes the app context from Controller and
 * resolves an icon, a title, the message text and a channel. It then builds the tap and button
 * PendingIntents and posts the notification under an id made from the hash of the Nav's URL
 * string. That same id is the request code for every PendingIntent made here, so showing the same
 * Nav again replaces its earlier notification. The AnalyticsManager given to the constructor is
 * used only for the beacon tracking step.
 */
package com.pritelor.core.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.BeaconAnalyticEvent;
import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.Util;

/**
 * A helper class for handling the creation of notifications when
 * the app is not active.
 */
public class BackgroundNotificationHelper {

    /** Used to track beacon events */
    private AnalyticsManager analyticsManager;

    /**
     * The manager is used without a null check whenever the shown Nav has a non-empty beacon
     * major, so callers showing beacon alerts must pass a non-null one.
     */
    public BackgroundNotificationHelper(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    /**
     * Show a beacon notification message on the device
     *
     * @param nav the Nav data to show
     */
    public void showBeaconNotification(Nav nav) {

        Context context = Controller.getAppContext();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);
        // Without a manager nothing can be posted, so the method logs and returns before any
        // intent is built or any analytics event is tracked.
        if (null == notificationManager) {

            Log.logMessage("BackgroundNotification", "No NotificationManager found");

            return;
        }

        // Get the image if it exists
        int iconRes = 0;
        if (null != nav.getIconName()) {
            iconRes = Reflect.getIdentifier("drawable", nav.getIconName());
        }

        // Get the notification icon
        if (iconRes <= 0) {
            // Any identifier of zero or less falls back to the bundled beacon icon, including the
            // initial 0 left when the Nav has no icon name.
            iconRes = R.drawable.ic_beacon_notif;
        }

        // Build the notification
        String title = context.getString(R.string.app_name);
        String message = nav.getAlertMessage();

        // The big-text style lets a long alert expand past the single collapsed line set by
        // setContentText, repeating the app name as the expanded title.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(title);

        // Pending intent
        int serial = nav.toUrlString(false).hashCode();

        // Beacon data
        String major = nav.getBeaconMajor();
        String actionId = nav.getBeaconActionId();

        Nav alertNav = nav.getAlertNav();
        PendingIntent pendingIntent = null;
        if (null != alertNav) {
            // Copying the beacon major and action id onto the alert Nav carries them into its
            // intent. With no alert Nav the intent stays null and the notification gets no tap
            // action.
            alertNav.setBeaconMajor(major);
            alertNav.setBeaconActionId(actionId);
            pendingIntent = alertNav.createPendingIntent(serial);
        }

        // Different channel if Oreo
        String channelId = nav.getAlertChannelId();
        // Channels exist only from API 26. A named channel is used only when it is non-empty and
        // already registered with the manager. For example, a channel id "promo" that was never
        // created falls back to the default channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Util.isNotEmpty(channelId)) {
                channelId = Notifications.defaultChannelId;
            } else if (null == notificationManager.getNotificationChannel(channelId)) {
                channelId = Notifications.defaultChannelId;
            }
        } else {
            // Before Oreo
            channelId = Notifications.defaultChannelId;
        }

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId);

        // Now configure the notification
        notBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notBuilder.setSmallIcon(iconRes);
        notBuilder.setContentTitle(title);
        // Auto-cancel removes the notification once the user taps its content.
        notBuilder.setAutoCancel(true);
        notBuilder.setContentText(message);
        notBuilder.setStyle(bigTextStyle);
        if (null != pendingIntent) {
            notBuilder.setContentIntent(pendingIntent);
        }

        // Configure actions
        if (Util.isNotEmpty(nav.getAlertOk())) {

            PendingIntent p = null;
            // The OK button opens its own URL when one is set, stamped with the same beacon data.
            // Otherwise it reuses the original Nav, which already holds that data.
            if (!TextUtils.isEmpty(nav.getAlertOkUrl())) {
                Nav okNav = new Nav(Uri.parse(nav.getAlertOkUrl()));
                okNav.setBeaconMajor(major);
                okNav.setBeaconActionId(actionId);
                p = okNav.createPendingIntent(serial);
            } else {
                p = nav.createPendingIntent(serial);
            }

            // An icon id of 0 adds the button with no icon.
            notBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertOk(), p));
        }
        // The cancel button follows the same rules as the OK button, using the cancel label and
        // URL.
        if (Util.isNotEmpty(nav.getAlertCancel())) {

            PendingIntent p = null;
            if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                Nav cancelNav = new Nav(Uri.parse(nav.getAlertCancelUrl()));
                cancelNav.setBeaconMajor(major);
                cancelNav.setBeaconActionId(actionId);
                p = cancelNav.createPendingIntent(serial);
            } else {
                p = nav.createPendingIntent(serial);
            }

            notBuilder.addAction(new NotificationCompat.Action(0, nav.getAlertCancel(), p));
        }

        // Now show the notification
        Notification not = notBuilder.build();

        // Posting under the URL-hash id means a repeat of the same Nav updates the existing entry
        // instead of stacking a new one.
        notificationManager.notify(serial, not);

        // Track the notification if it was for a beacon
        if (Util.isNotEmpty(major)) {
            // Only Navs with a beacon major are tracked. The event's own action label is passed
            // back with the action id and the message to build the tracked beacon event.
            BeaconAnalyticEvent ba = new BeaconAnalyticEvent("Beacons",
                "Message Shown", null, null);
            analyticsManager.trackEvent(ba.createBeaconEvent(ba.getAction(), nav.getBeaconActionId(),
                nav.getAlertMessage()));
        }
    }

}
