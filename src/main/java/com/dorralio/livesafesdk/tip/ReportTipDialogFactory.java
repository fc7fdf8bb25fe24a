package com.dorralio.livesafesdk.tip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dorralio.livesafesdk.R;

/**
 * The report screen's dialogs. Each one's positive button runs the given exit listener.
 */
final class ReportTipDialogFactory {

    /**
     * The tip could not be sent now; it is retried in the background.
     */
    static Dialog tipSubmitFailed(Activity activity, DialogInterface.OnClickListener onExit) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_tip_submit_failed_message)
                .setPositiveButton(R.string.ok, onExit)
                .setCancelable(false)
                .create();
    }

    /**
     * Leaving the screen discards the tip being written.
     */
    static Dialog exitWarning(Activity activity, DialogInterface.OnClickListener onExit) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_exit_warning_message)
                .setPositiveButton(R.string.ok, onExit)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
