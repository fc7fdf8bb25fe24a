/*
 * Posts and clears upload notifications keyed by media id, so the progress notification, the
 * failure notification and their removal all address the same slot for a given media. One shared
 * instance is created by init and read through getInstance, which returns null until init has run;
 * each init replaces the previous instance. The failure notification carries Cancel and Retry
 * actions that broadcast to MediaActionIntentReceiver with the media as an extra.
 */
package com.dorralio.livesafesdk.tip;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.push.NotificationChannel;

final class MediaNotificationController {

  private final int REQUEST_CODE_RETRY = 12345;

  private final int REQUEST_CODE_CANCEL = 12346;

  @SuppressLint("StaticFieldLeak")
  private static MediaNotificationController INSTANCE;

  public static MediaNotificationController getInstance() {
    return INSTANCE;
  }

  static void init(Context context) {
    INSTANCE = new MediaNotificationController(context);
  }

  private Context context;

  public MediaNotificationController(Context context) {
    this.context = context;
  }

  /**
   * Cancels under the media id, the same id both show methods post under; if nothing is posted
   * under that id, the call has no effect.
   */
  void removeMediaNotification(Media media) {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(media.getMediaId());
  }


  /**
   * Both PendingIntents use the media id as request code with FLAG_UPDATE_CURRENT. The system keeps
   * one intent per action and media, so each notification keeps its own media extra.
   */
  void showUploadFailNotification(Media media) {
    // The action string sets the two intents apart, so the retry and cancel PendingIntents stay
    // distinct even though they share a component and request code.
    Intent retryIntent = new Intent(context, MediaActionIntentReceiver.class);
    retryIntent.putExtra(MediaActionIntentReceiver.EXTRA_MEDIA, media);
    retryIntent.setAction(MediaActionIntentReceiver.ACTION_EVENT_RETRY);
    PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, media.getMediaId(), retryIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Intent cancelIntent = new Intent(context, MediaActionIntentReceiver.class);
    cancelIntent.putExtra(MediaActionIntentReceiver.EXTRA_MEDIA, media);
    cancelIntent.setAction(MediaActionIntentReceiver.ACTION_EVENT_CANCEL);
    PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, media.getMediaId(), cancelIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
        NotificationChannel.getPRIMARY_CHANNEL());
    // The media type's description, such as "Video", is formatted into the resource text.
    builder.setContentTitle(String.format(context.getString(R.string.media_failed), media.getMediaTypeDesc()));
    builder.setAutoCancel(true);
    builder.addAction(R.drawable.ls_ic_close_24dp, context.getString(R.string.cancel), cancelPendingIntent);
    builder.addAction(R.drawable.ls_ic_refresh_24dp, context.getString(R.string.retry), retryPendingIntent);
    // The icon is passed to the channel helper rather than set on the builder here.
    NotificationChannel.safeBuild(builder, R.drawable.ls_ic_file_upload_black_24dp);
    NotificationChannel.setNotificationChannel(context, builder);

    Notification notification = builder.build();
    // Ongoing, so it can't be swiped away and is handled through its action buttons
    notification.flags = Notification.FLAG_ONGOING_EVENT;

    int notificationId = media.getMediaId();
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notificationId, notification);
  }

  void showUploadProgressNotification(Media media) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
        NotificationChannel.getPRIMARY_CHANNEL());
    builder.setContentTitle(String.format(context.getString(R.string.media_uploading), media.getMediaTypeDesc()));
    // Ongoing with auto-cancel off, so it stays until removeMediaNotification runs or a failure
    // notification posted under the same id replaces it.
    builder.setAutoCancel(false);
    builder.setOngoing(true);
    // Indeterminate, so the max and progress values have no visible effect.
    builder.setProgress(1, 1, true);
    NotificationChannel.safeBuild(builder, android.R.drawable.stat_sys_upload);
    NotificationChannel.setNotificationChannel(context, builder);

    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Same id as the failure notification, so a later failure replaces this one in place.
    notificationManager.notify(media.getMediaId(), builder.build());
  }
}
