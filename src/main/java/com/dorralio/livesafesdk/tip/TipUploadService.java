/*
 * Uploads one stored tip per intent in the background: the intent carries the tip's local row id,
 * and the tip is loaded from TipTable, marked in progress and submitted through TipWebService.
 * When the server replies, the local media get the server tip id and the reply is merged with the
 * local media and org id. The row is then marked succeeded, and the media files are uploaded one
 * after another. An error before the success step marks the row failed, while media errors only
 * touch their own MediaTable rows and notifications.
 */
package com.dorralio.livesafesdk.tip;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

import java.io.File;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles uploading a {@link com.dorralio.livesafesdk.tip.Tip}
 * in the background.
 */
public class TipUploadService extends IntentService {

    /**
     * Row ID of {@link Tip} to upload
     */
    protected static final String TIP_TABLE_ID_EXTRA = "tipTableIdExtra";

    /**
     * Both fields are recreated on every onHandleIntent call, before the upload chain uses them.
     */
    protected MediaNotificationController mediaNotificationController;
    protected TipWebService webService;

    public TipUploadService() {
        super(TipUploadService.class.getSimpleName());
    }

    /**
     * Creates a new {@link android.content.Intent} used to
     * start a {@link TipUploadService} to upload a {@link Tip}.
     *
     * @param context the current context
     * @param tipTableId the row ID of the {@link Tip}
     *                   object to upload
     * @return Intent to start the {@link TipUploadService}
     */
    public static Intent createIntent(Context context, long tipTableId) {
        Intent intent = new Intent(context, TipUploadService.class);
        intent.putExtra(TIP_TABLE_ID_EXTRA, tipTableId);
        return intent;
    }

    /**
     * -1 is returned when the extra is absent, which validateIntent rejects.
     */
    protected long getTipTableId(Intent intent) {
        return intent.getLongExtra(TIP_TABLE_ID_EXTRA, -1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        validateIntent(intent);

        MediaNotificationController.init(this);
        mediaNotificationController = MediaNotificationController.getInstance();
        webService = new TipWebService(this);

        final long tipTableId = getTipTableId(intent);
        // init here also creates the TipTable singleton that getInstance relies on in the
        // callbacks; a missing row gives null, and the intent is then dropped without any status
        // change.
        final Tip tip = TipTable.init(this).get(tipTableId);

        if (tip != null) {
            TipTable.getInstance().onUploadStart(tipTableId);

            webService.submit(tip)
                .doOnNext(new Action1<Tip>() {
                    @Override
                    public void call(Tip rspTip) {
                        // Runs before the reply is rebuilt, so the local media already hold the
                        // server tip id that addMedia puts into the upload URL.
                        tip.updateMediaTipId(rspTip.getId());
                    }
                })
                .map(new Func1<Tip, Tip>() {
                    @Override
                    public Tip call(Tip t) {
                        // The server reply is copied and given the local media list and org id, so
                        // the success record and the media uploads use those values.
                        return new Tip.Builder(t).addMedia(tip.getMedia()).setOrgId(tip.getOrgId()).build();
                    }
                })
                .doOnNext(new Action1<Tip>() {
                    @Override
                    public void call(Tip t) {
                        // The tip row is marked succeeded here, before any media upload starts, so
                        // a later media failure leaves the tip SUCCEEDED.
                        onTipUploadSuccess(t, tipTableId);
                    }
                })
                .subscribe(new Action1<Tip>() {
                    @Override
                    public void call(Tip t) {
                        // Media uploads are a separate subscription: their errors are only printed
                        // and never reach onTipUploadFail.
                        uploadMediaFiles(t)
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<MediaRsp>() {
                                    @Override
                                    public void call(MediaRsp x) {
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached by a failed submit and by any exception thrown in the steps
                        // above, and marks the row FAILED.
                        onTipUploadFail(throwable, tip, tipTableId);
                    }
                });
        }
    }

    protected void onTipUploadFail(Throwable throwable, Tip tip, long tipTableId) {
        throwable.printStackTrace();
        TipTable.getInstance().onUploadFail(tip, tipTableId);
    }

    protected void onTipUploadSuccess(Tip tip, long tipTableId) {
        TipTable.getInstance().onUploadSuccess(tip, tipTableId);
    }

    /**
     * Each media item is written to MediaTable before its upload request, and its status is
     * tracked by that row id. A failed item does not stop the items after it; its error comes at
     * the end.
     */
    protected Observable<MediaRsp> uploadMediaFiles(Tip tip) {
        // The media table is opened with the SDK's context rather than this service.
        final MediaTable mediaTbl = MediaTable.init(ZensaRixSDK.getInstance().getContext());

        return Observable
            .from(tip.getMedia())
            .doOnNext(new Action1<Media>() {
                @Override
                public void call(Media media) {
                    mediaTbl.insert(media);
                }
            })
            .concatMapDelayError(new Func1<Media, Observable<MediaRsp>>() {
                @Override
                public Observable<MediaRsp> call(final Media media) {
                    return webService
                            .addMedia(media)
                            .doOnNext(new Action1<MediaRsp>() {
                                @Override
                                public void call(MediaRsp mediaRsp) {
                                    // On success the notification is cleared, the server media id
                                    // and the success are recorded against the local row, and only
                                    // then is the local file deleted; a failed item keeps its
                                    // file.
                                    mediaNotificationController.removeMediaNotification(media);
                                    mediaTbl.updateMediaId(media.getRowId(), mediaRsp.getMedia().getMediaId());
                                    mediaTbl.onUploadSuccess(media, media.getRowId());
                                    new File(media.getFilePath()).delete();
                                }
                            })
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                    mediaTbl.onUploadFail(media, media.getRowId());
                                    mediaNotificationController.showUploadFailNotification(media);
                                }
                            })
                            .doOnSubscribe(new Action0() {
                                @Override
                                public void call() {
                                    // doOnSubscribe fires when this item's turn comes, so the
                                    // progress notification and IN_PROGRESS are set just before
                                    // its own request, not for all items at once.
                                    mediaNotificationController.showUploadProgressNotification(media);
                                    mediaTbl.onUploadStart(media.getRowId());
                                }
                            });
                }
            })
            .doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Because errors are delayed, this sees a failure only after every item has
                    // been tried.
                    throwable.printStackTrace();
                }
            })
        ;
    }

    protected void validateIntent(Intent intent) {
        long tipTableId = getTipTableId(intent);

        if (tipTableId == -1) {
            // the intent was not built with TipUploadService.createIntent
            throw new IllegalStateException("Invalid intent used to start service! Did you forget to call createIntent?");
        }
    }
}
