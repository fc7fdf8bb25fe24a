/*
 * Uploads one stored tip, identified by its table row id from the intent, and then uploads its
 * media. The row is read from TipTable and marked as started, then submitted through TipWebService
 * with a RetryWithDelay policy. Retrying stops early if TipTable reports the same row as uploaded.
 * The first server tip has the local media and organization id merged into it and is reported as a
 * success before its media files are sent on the io scheduler. An error that ends the chain goes
 * to onTipUploadFail.
 */
package com.dorralio.livesafesdk.tip;

import android.content.Context;
import android.content.Intent;

import com.dorralio.livesafesdk.rest.helpers.RetryWithDelay;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Tip upload service that retries the tip submission with a delay before giving up.
 */
public class RetryingTipUploadService extends TipUploadService {

    /**
     * Passed to RetryWithDelay together with RETRY_ITERATIONS at the start of each handled intent.
     */
    private final int RETRY_DELAY_MS = 30000;
    private final int RETRY_ITERATIONS = 6;

    /**
     * The row id stored here is the value onHandleIntent reads back to load the tip from TipTable.
     */
    public static Intent createIntent(Context context, long tipTableId) {
        Intent intent = new Intent(context, RetryingTipUploadService.class);
        intent.putExtra(TIP_TABLE_ID_EXTRA, tipTableId);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        validateIntent(intent);

        MediaNotificationController.init(this);
        mediaNotificationController = MediaNotificationController.getInstance();

        webService = new TipWebService(this);

        final long tipTableId = getTipTableId(intent);

        RetryWithDelay delay = new RetryWithDelay(RETRY_ITERATIONS, RETRY_DELAY_MS);

        // A row id with no stored tip returns null, and then nothing is submitted and no failure
        // is reported.
        final Tip tip = TipTable.init(this).get(tipTableId);

        if (null != tip) {
            // Marked as started before the request is built, so the table records the attempt even
            // if every retry fails.
            TipTable.getInstance().onUploadStart(tipTableId);

            webService.submit(tip)
                .retryWhen(delay)
                // Retries end once this row is uploaded by another send, such as the user's own.
                .takeUntil(TipTable.getInstance().getUploadSuccessObservable().filter(new Func1<Tip, Boolean>() {
                    @Override
                    public Boolean call(Tip uploaded) {
                        return uploaded.getTipTableId() == tipTableId;
                    }
                }))
                .doOnNext(new Action1<Tip>() {
                    @Override
                    public void call(Tip newTip) {
                        // Runs before the map below, so the media list it copies already carries
                        // the server's tip id.
                        tip.updateMediaTipId(newTip.getId());
                    }
                })
                .map(new Func1<Tip, Tip>() {
                    @Override
                    public Tip call(Tip newTip) {
                        // Builder(Tip) wraps newTip itself rather than a copy, so addMedia appends
                        // the local media to the server tip's own list.
                        return new Tip.Builder(newTip)
                                .addMedia(tip.getMedia())
                                .setOrgId(tip.getOrgId())
                                .build();
                    }
                })
                .doOnNext(new Action1<Tip>() {
                    @Override
                    public void call(Tip newTip) {
                        onTipUploadSuccess(newTip, tipTableId);
                    }
                })
                .first()
                .subscribe(new Action1<Tip>() {
                    @Override
                    public void call(Tip newTip) {
                        // The tip has already been reported as a success here. Media results are
                        // ignored, and media errors are only printed.
                        uploadMediaFiles(newTip)
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<MediaRsp>() {
                                    @Override
                                    public void call(MediaRsp mediaRsp) {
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
                        // Receives the error that ends the retried chain, along with the local tip
                        // and its row.
                        onTipUploadFail(throwable, tip, tipTableId);
                    }
                });
        }

    }

}
