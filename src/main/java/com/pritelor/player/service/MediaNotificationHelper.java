package com.pritelor.player.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom notification helper for Audio, supports up to four configured actions
 * <p>
 * E.g. Previous | Play/Pause | Next | Cancel
 */
public class MediaNotificationHelper {

    /**
     * Custom action wrapper to include the compact view option.
     */
    private static class MediaNotificationAction extends NotificationCompat.Action {

        /**
         * Marks whether the action appears in the collapsed media view.
         */
        private final boolean mCompact;

        private MediaNotificationAction(final int icon, final PendingIntent pendingIntent, final boolean compact) {
            // Actions carry an icon only; the title is always empty.
            super(icon, "", pendingIntent);
            this.mCompact = compact;
        }

        private boolean isCompact() {
            return mCompact;
        }
    }

    /**
     * Builder class to customize the MediaNotificationHelper object. Once configured, the Builder
     * constructs an instance of the object.
     */
    public static class Builder {

        // Data
        private final Context mContext;
        private final MediaNotificationHelper helper;

        // Custom data
        private int smallIconRes;
        private Bitmap largeIcon;
        private String contentTitle;
        private String contentText;
        private String subText;
        private PendingIntent contentIntent;
        private PendingIntent deleteIntent;

        /**
         * Basic constructor, sets play and pause actions to the default icons.
         *
         * @param context     - the context used by the builder to obtain resources and instances of system services.
         * @param playIntent  - the intent to invoke when play action is clicked.
         * @param pauseIntent - the intent to invoke when pause action is clicked.
         */
        public Builder(
                final Context context,
                final PendingIntent playIntent,
                final PendingIntent pauseIntent) {

            // Uses the default play and pause drawables.
            this(context, R.drawable.ic_notification_action_play, playIntent, R.drawable.ic_notification_action_pause, pauseIntent);
        }

        /**
         * Advanced constructor, requests custom icons for play and pause actions.
         *
         * @param context     - the context used by the builder to obtain resources and instances of system services.
         * @param playIcon    - the resource to use as the play action icon.
         * @param playIntent  - the intent to invoke when play action is clicked.
         * @param pauseIcon   - the resource to use as the pause action icon.
         * @param pauseIntent - the intent to invoke when pause action is clicked.
         */
        public Builder(
                final Context context,
                @DrawableRes final int playIcon,
                final PendingIntent playIntent,
                @DrawableRes final int pauseIcon,
                final PendingIntent pauseIntent) {

            // Create the helper with play and pause actions
            helper = new MediaNotificationHelper(
                    context,
                    new MediaNotificationAction(playIcon, playIntent, true),
                    new MediaNotificationAction(pauseIcon, pauseIntent, true));
            // The helper is created up front, so add*Action calls apply to it immediately rather
            // than at build time.
            mContext = context;
        }

        /**
         * Sets the title of the notification. If not set the application name will be used.
         *
         * @param contentTitle - the title.
         */
        public Builder setContentTitle(final String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }


        /**
         * Sets the content text of the notification.
         *
         * @param contentText - the text of the content.
         */
        public Builder setContentText(final String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Sets the sub text of the notification
         *
         * @param subText - the sub text
         */
        public Builder setSubText(final String subText) {
            this.subText = subText;
            return this;
        }

        /**
         * Sets a intent on clicking the notification.
         *
         * @param contentIntent - the pending intent to invoke.
         */
        public Builder setContentIntent(final PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        /**
         * Sets what intent to call if a user swipes the notification away
         *
         * @param deleteIntent - the pending intent to invoke.
         */
        public Builder setDeleteIntent(final PendingIntent deleteIntent) {
            this.deleteIntent = deleteIntent;
            return this;
        }

        /**
         * Adds another action, maximum of 4 can be added; further actions are ignored.
         * <p>
         * Actions can be primary or secondary. Primary actions are placed before the play/pause
         * action, secondary actions after it.
         *
         * @param icon          - the icon to use
         * @param pendingIntent - the pending intent to invoke.
         * @param isPrimary     - if true the action will be added a primary, false a secondary
         * @param compact       - whether the action should be shown in the compact view
         */
        public Builder addAction(@DrawableRes int icon, PendingIntent pendingIntent, boolean isPrimary, boolean compact) {

            // Add action
            helper.addAction(icon, pendingIntent, isPrimary, compact);
            // Actions keep the order of these calls within their primary or secondary group.
            return this;
        }

        /**
         * Adds a seek forward action
         *
         * @param pendingIntent - the pending intent to invoke.
         * @param isPrimary     - if true the action will be added a primary, false a secondary
         * @param compact       - whether the action should be shown in the compact view
         */
        public Builder addSeekForwardAction(PendingIntent pendingIntent, boolean isPrimary, boolean compact) {
            helper.addAction(R.drawable.ic_notification_action_seek_forward, pendingIntent, isPrimary, compact);
            return this;
        }

        /**
         * Adds a seek backward action
         *
         * @param pendingIntent - the pending intent to invoke.
         * @param isPrimary     - if true the action will be added a primary, false a secondary
         * @param compact       - whether the action should be shown in the compact view
         */
        public Builder addSeekBackwardAction(PendingIntent pendingIntent, boolean isPrimary, boolean compact) {
            helper.addAction(R.drawable.ic_notification_action_seek_backward, pendingIntent, isPrimary, compact);
            return this;
        }

        /**
         * Finalizes and builds the notification helper object to be used.
         *
         * @return - a fully configured MediaNotificationHelper.
         */
        public MediaNotificationHelper build() {
            // Set the small icon.
            if (smallIconRes == 0) {
                // An int field left unset is 0, which means no icon has been chosen.
                smallIconRes = R.drawable.ic_notification_small_icon_audio;
            }

            helper.setSmallIcon(smallIconRes);

            // Set the large icon, this will either be the setting or the app icon.
            if (largeIcon == null) {
                // Decoded on every build when no large icon was given.
                largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
            }
            helper.setLargeIcon(largeIcon);

            // Set the notification content title, this will either be the setting or the app name.
            if (contentTitle == null) {
                // Only null falls back to the app name; an empty title is kept.
                contentTitle = mContext.getString(R.string.app_name);
            }

            helper.setContentTitle(contentTitle);

            // Set the notification content text.
            helper.setContentText(contentText);

            // Set the notification sub text.
            helper.setSubText(subText);

            // Set the notification content intent.
            helper.setContentIntent(contentIntent);

            // Set delete intent.
            helper.setDeleteIntent(deleteIntent);

            // Always the same helper instance, so calling build twice returns one shared object.
            return helper;
        }
    }

    // Data
    private final Context context;

    // Notification Manager
    private final NotificationManager notificationManager;

    // Actions
    private final MediaNotificationAction playAction;
    private final MediaNotificationAction pauseAction;
    private final List<MediaNotificationAction> primaryActions;
    private final List<MediaNotificationAction> secondaryActions;
    /**
     * Counts compact actions other than play/pause; capped at 2.
     */
    private int compactActionCount = 0;

    // Notification Data
    private Bitmap largeIcon;
    private int smallIconRes;
    private String contentTitle;
    private String contentText;
    private String subText;

    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;

    /**
     * Constructor requested private, use the Builder
     *
     * @param context     - context used to fetch resources and notification manager
     * @param playAction  - the play action
     * @param pauseAction - the pause action
     */
    private MediaNotificationHelper(Context context, MediaNotificationAction playAction, MediaNotificationAction pauseAction) {

        // Context
        this.context = context;

        // Actions
        this.playAction = playAction;
        // Play and pause are not counted in the four-action limit.
        this.pauseAction = pauseAction;

        // Only support up to 4 actions.
        primaryActions = new ArrayList<>();
        secondaryActions = new ArrayList<>();

        // Notification manager
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creates the notification channel
        createNotificationChannel();
    }

    /**
     * Creates the NotificationChannel on API 26+
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only on API 26+. The id must match the one passed to
            // NotificationCompat.Builder in showNotification and showErrorNotification.
            Notifications.createChannel(
                    context,
                    "com.pritelor.notifications.media",
                    context.getString(R.string.media_player_notification_channel_name),
                    context.getString(R.string.media_player_notification_channel_description),
                    NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Sets the large icon bitmap.
     *
     * @param icon - the icon image to use.
     */
    public void setLargeIcon(final Bitmap icon) {
        this.largeIcon = icon;
    }

    /**
     * Sets the small icon resource ID.
     *
     * @param resId - resource ID to use.
     */
    public void setSmallIcon(@DrawableRes final int resId) {
        this.smallIconRes = resId;
    }

    /**
     * Sets the title of the notification.
     *
     * @param contentTitle - the title.
     */
    public void setContentTitle(final String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * Sets the content text of the notification.
     *
     * @param contentText - the text of the content.
     */
    public void setContentText(final String contentText) {
        this.contentText = contentText;
    }

    /**
     * Sets the sub text of the notification
     *
     * @param subText - the sub text
     */
    public void setSubText(final String subText) {
        this.subText = subText;
    }

    /**
     * Sets a intent on clicking the notification.
     *
     * @param contentIntent - the pending intent to invoke.
     */
    public void setContentIntent(final PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    /**
     * Sets the intent to invoke if a user swipes a notification away
     *
     * @param deleteIntent - the pending intent to invoke.
     */
    public void setDeleteIntent(final PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

    /**
     * Adds another action, maximum of 4 can be added; further actions are ignored.
     * <p>
     * Actions can be primary or secondary. Primary actions are placed before the play/pause
     * action, secondary actions after it.
     *
     * @param icon          - the icon to use
     * @param pendingIntent - the pending intent to invoke.
     * @param isPrimary     - if true the action will be added a primary, false a secondary
     * @param compact       - whether the action should be shown in the compact view
     */
    public void addAction(@DrawableRes int icon, PendingIntent pendingIntent, boolean isPrimary, boolean compact) {

        // check we have not used up all actions.
        if ((primaryActions.size() + secondaryActions.size()) < 4) {

            // Compact view support limited to 1 * play + 2 * others.
            if (compactActionCount >= 2 || !compact) {
                // At most 2 added actions are compact; play/pause is always compact, giving up to
                // 3 compact indices. Actions beyond that are still added, just not in the compact
                // view.
                compact = false;
            }

            // Add to compact count?
            if (compact) {
                compactActionCount++;
            }

            // Build
            final MediaNotificationAction action = new MediaNotificationAction(icon, pendingIntent, compact);

            if (isPrimary) {
                primaryActions.add(action);
            } else {
                secondaryActions.add(action);
            }
        }
    }

    /**
     * Displays the notification.
     *
     * @param isPlaying - if true the pause action is shown, otherwise the play action is shown.
     */
    public void showNotification(final boolean isPlaying) {

        // Build notification
        final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media");

        // Applies builder options.
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotifyBuilder.setSmallIcon(smallIconRes);
        mNotifyBuilder.setLargeIcon(largeIcon);
        mNotifyBuilder.setContentTitle(contentTitle);
        mNotifyBuilder.setContentText(contentText);
        mNotifyBuilder.setSubText(subText);
        mNotifyBuilder.setAutoCancel(false);
        mNotifyBuilder.setOngoing(isPlaying);

        // Add content intent
        if (contentIntent != null) {
            mNotifyBuilder.setContentIntent(contentIntent);
        }

        // Add delete intent if not playing
        if (!isPlaying && deleteIntent != null) {
            // The swipe-away intent is attached only while paused.
            mNotifyBuilder.setDeleteIntent(deleteIntent);
        }

        // Add Media Style
        applyMediaStyle(mNotifyBuilder, isPlaying);

        // Show notification
        if (notificationManager != null) {
            // A fixed id, so each call replaces the previous playback notification;
            // cancelNotification uses the same id.
            notificationManager.notify(214754, mNotifyBuilder.build());
        }
    }

    /**
     * Method to apply the media style
     *
     * @param builder   - the builder to apply the style to
     * @param isPlaying - if true pause action is shown, play otherwise
     */
    private void applyMediaStyle(NotificationCompat.Builder builder, boolean isPlaying) {

        // Apply buttons
        final List<Integer> compactActionIndices = new ArrayList<>();
        final int maxActions = primaryActions.size() + secondaryActions.size();

        // Runs maxActions + 1 times because play/pause takes an extra slot between the primary and
        // secondary actions. With 2 primary and 2 secondary actions: indices 0-1 are primary,
        // index 2 adds play/pause and the first secondary, index 3 adds the second secondary, and
        // index 4 adds nothing.
        for (int actionIndex = 0; actionIndex <= maxActions; actionIndex++) {

            final boolean isPrimary = actionIndex < primaryActions.size();

            // Primary or custom action
            if (isPrimary) {
                final MediaNotificationAction action = primaryActions.get(actionIndex);
                builder.addAction(action);
                if (action.isCompact()) {
                    compactActionIndices.add(actionIndex);
                }
            } else {

                // Add play or pause at the end of the primary
                if (actionIndex == primaryActions.size()) {
                    // Only one of the two is shown, and it is always compact.
                    builder.addAction(isPlaying ? pauseAction : playAction);
                    compactActionIndices.add(actionIndex);
                }

                // Add any additional left over secondary
                if (actionIndex < maxActions) {
                    final MediaNotificationAction action = secondaryActions.get(actionIndex - primaryActions.size());
                    builder.addAction(action);

                    if (action.isCompact()) {
                        // +1 because play/pause sits before every secondary action. With 2 primary
                        // actions, the first secondary is at loop index 2 but notification index
                        // 3.
                        compactActionIndices.add(actionIndex + 1);
                    }
                }
            }
        }

        // Indices for compact view
        int[] styleIndices = new int[compactActionIndices.size()];
        for (int i = 0; i < styleIndices.length; i++) {
            styleIndices[i] = compactActionIndices.get(i);
        }

        // Build
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();

        // Support for deleting a smart view.
        if (deleteIntent != null) {
            // The cancel button reuses the delete intent and appears only when one is set.
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(deleteIntent);
        }

        // Adds actions that will be visible in the compact view.
        mediaStyle.setShowActionsInCompactView(styleIndices);
        builder.setStyle(mediaStyle);
    }

    /**
     * Cancels the notification
     */
    public void cancelNotification() {
        // Cancel
        if (notificationManager != null) {
            // Only removes the playback notification; the error notification has its own id.
            notificationManager.cancel(214754);
        }
    }

    /**
     * Uses a different id from the playback notification, so it survives cancelNotification. It
     * opens the content intent when one is set.
     */
    public void showErrorNotification() {
       // Build notification
        final NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, "com.pritelor.notifications.media");

        // Applies builder options.
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_notification_small_icon_error);
        mNotifyBuilder.setContentTitle(SEMANTICS.mediaPlayerError());
        mNotifyBuilder.setContentText(context.getString(R.string.app_name));
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setOngoing(false);

        // Add content intent
        if (contentIntent != null) {
            mNotifyBuilder.setContentIntent(contentIntent);
        }

        // Show notification
        if (notificationManager != null) {
            notificationManager.notify(214755, mNotifyBuilder.build());
        }
    }
}
