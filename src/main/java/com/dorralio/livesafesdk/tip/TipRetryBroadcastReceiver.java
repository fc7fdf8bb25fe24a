/*
 * Shows a notification for a failed tip upload with a Retry action, and handles that action. On
 * Retry the notification is cancelled, the tip is loaded from TipTable by row id and submitted
 * again through the retrying service. A success shows a toast, and a failure shows the
 * notification again, so a tip can be retried repeatedly.
 */
package com.dorralio.livesafesdk.tip;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.push.NotificationChannel;

public final class TipRetryBroadcastReceiver extends BroadcastReceiver {

    /**
     * The same string is used to build the broadcast and to filter it in onReceive, so the two
     * must stay equal.
     */
    private static final String RETRY_ACTION = "com.dorralio.livesafesdk.tip.notification.RETRY";

    private static final String TIP_ROW_ID_EXTRA = "tipRowIdExtra";

    /**
     * A fixed id, so a new failure notification replaces any earlier one rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = Integer.MAX_VALUE - 3;

    static void showTipFailedNotification(Context context, Tip tip) {

        Intent intent = new Intent(RETRY_ACTION);

        // Passes the TipTable row id, not the server id, because the retry reloads the tip from
        // the table.
        intent.putExtra(TIP_ROW_ID_EXTRA, tip.getTipTableId());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. After failures for two tips, Retry resubmits only the second one's row.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action action =
                new NotificationCompat.Action(R.drawable.ls_ic_refresh_24dp,
                context.getString(R.string.activity_report_tip_upload_failed_notification_action_retry),
                pendingIntent);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NotificationChannel.getPRIMARY_CHANNEL());

        builder.setContentTitle(context.getString(R.string.activity_report_tip_upload_failed_notification_title));
        builder.addAction(action);
        builder.setAutoCancel(true);

        NotificationChannel.safeBuild(builder, R.drawable.ls_ic_error_outline_black_24dp);

        NotificationChannel.setNotificationChannel(context, builder);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (RETRY_ACTION.equals(intent.getAction())) {

            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.cancel(NOTIFICATION_ID);

            // A missing extra gives -1, the same value Tip uses for a tip without a row.
            long tipId = intent.getLongExtra(TIP_ROW_ID_EXTRA, -1);

            final Tip tip = TipTable.init(context).get(tipId);

            if (null != tip) {
                // The subscription returned here is not kept, so the listeners stay registered
                // until a matching success or failure arrives.
                tip.submitTipWithRetry(new Result<Tip>() {
                    @Override
                    public void call(Tip result) {
                        Toast.makeText(context, context.getString(R.string.tip_submitted),
                                Toast.LENGTH_SHORT).show();
                    }
                }, new Result<Tip>() {
                    @Override
                    public void call(Tip result) {

                        showTipFailedNotification(context, tip);
                    }
                });
            }
        }
    }
}
