/*
 * Handles the Cancel and Retry buttons of an upload-failure notification. The broadcast carries
 * the Media as a parcel extra, and its notification is removed first. Cancel deletes the media's
 * row from the media table. Retry uploads it again: the row is marked as started and a progress
 * notification shown on subscribe, then the row is marked succeeded, or failed with a new failure
 * notification.
 */
package com.dorralio.livesafesdk.tip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rx.functions.Action0;
import rx.functions.Action1;

public final class MediaActionIntentReceiver extends BroadcastReceiver {

  /**
   * Names are prefixed with the class's simple name, e.g. "MediaActionIntentReceiver.retry"; the
   * notification controller builds its intents with these same constants.
   */
  static final String ACTION_EVENT_RETRY = String.format("%s.%s", MediaActionIntentReceiver.class.getSimpleName(),
      "retry");

  static final String ACTION_EVENT_CANCEL = String.format("%s.%s", MediaActionIntentReceiver.class.getSimpleName(),
      "cancel");

  static final String EXTRA_MEDIA = String.format("%s.%s", MediaActionIntentReceiver.class.getSimpleName(),
      "mediaExtra");

  @Override
  public void onReceive(final Context context, Intent intent) {
    // The controller singleton is recreated with this context on each broadcast, so getInstance on
    // the next line returns it.
    MediaNotificationController.init(context);
    final MediaNotificationController mediaNotificationController = MediaNotificationController.getInstance();
    String action = intent.getAction();
    final Media media = intent.getParcelableExtra(EXTRA_MEDIA);
    mediaNotificationController.removeMediaNotification(media);

    if (action.equals(ACTION_EVENT_CANCEL)) {
      // Delete media off DB
      MediaTable.init(context).delete(media.getRowId());

    } else if (action.equals(ACTION_EVENT_RETRY)) {
      // Retry upload
      new TipWebService(context)
        .addMedia(media)
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            MediaTable.init(context).onUploadStart(media.getRowId());
            mediaNotificationController.showUploadProgressNotification(media);
          }
        })
        .subscribe(new Action1<MediaRsp>() {
          @Override
          public void call(MediaRsp mediaRsp) {
            MediaTable.init(context).onUploadSuccess(media, media.getRowId());
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // A failed retry posts a fresh failure notification, so the user can retry again from
            // it.
            MediaTable.init(context).onUploadFail(media, media.getRowId());
            mediaNotificationController.showUploadFailNotification(media);
          }
        });
    }
  }
}
