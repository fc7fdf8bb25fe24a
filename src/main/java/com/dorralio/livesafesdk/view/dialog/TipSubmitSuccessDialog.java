package com.dorralio.livesafesdk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorralio.livesafesdk.R;

/**
 * Tells the user that the tip was submitted: a title, the organization's message and an OK
 * button that closes it.
 */
public class TipSubmitSuccessDialog extends AlertDialog {

    public TipSubmitSuccessDialog(Context context, String message, String title) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
