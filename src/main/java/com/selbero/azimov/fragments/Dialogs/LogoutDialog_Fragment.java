/*
 * Shows a logout confirmation dialog and reports the user's choice to an optional
 * OnFinishListener. The message comes from the "message_text" argument, or the default logout
 * prompt when that argument is missing or empty. Confirming logs out through AttendeeApi, passing
 * the "defer_navigation" flag. When "is_multi_event" is set, it then opens the event picker and
 * finishes the activity without notifying the listener. Cancelling, whether by the button, back
 * press or a touch outside, reports false.
 */
package com.selbero.azimov.fragments.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.services.AttendeeApi;

public class LogoutDialog_Fragment extends DialogFragment {
    private OnFinishListener listener;

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onFinish(false);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getContext().getString(R.string.logout_prompt);

        // Held final so that the click listener below can read the same bundle; both flags fall
        // back to false when no arguments were set.
        final Bundle arguments = getArguments();

        if (arguments != null) {
            String alertText = arguments.getString("message_text");

            if (alertText != null && !alertText.isEmpty()) {
                message = alertText;
            }
        }

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.logout)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AttendeeApi.getInstance().logoutWithFlag(getActivity(), arguments != null ? arguments.getBoolean("defer_navigation", false) : false);

                    // In the multi-event case the activity is finished right after the picker
                    // opens, and the listener gets no onFinish call on this path.
                    if (arguments != null && arguments.getBoolean("is_multi_event", false)) {
                        MultiEventPicker.show(getActivity());
                        getActivity().finish();
                    } else if (listener != null) {
                        listener.onFinish(true);
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onFinish(false);
                    }
                }
            })
            .create();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

}
