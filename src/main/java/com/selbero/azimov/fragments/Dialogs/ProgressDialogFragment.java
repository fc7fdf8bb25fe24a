/*
 * Shows a retained progress dialog with a configurable message and progress style. The message is
 * the "message" argument, or the loading string when that argument is missing or empty. The style
 * is an int argument keyed by the ProgressDialogStyle class name, and defaults to a spinner.
 */
package com.selbero.azimov.fragments.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.annotations.ProgressDialogStyle;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressDialog progressDialog;

    /**
     * An empty string is treated like a missing one, so "" still yields the loading text.
     */
    private CharSequence getMessageText() {
        final Bundle arguments = getArguments();
        final String defaultMessage = getString(R.string.loading);

        if (arguments != null) {
            final String argumentMessage = arguments.getString("message");

            if (!TextUtils.isEmpty(argumentMessage)) {
                return argumentMessage;
            }
        }

        return defaultMessage;
    }

    @Override
    public void dismiss() {
        // Allow dismiss only if fragmentManager is available.
        if (getFragmentManager() != null) {
            // The state-loss variant is used so that dismissing after the host has saved its state
            // does not throw.
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; the dialog itself is built
        // again in onCreateDialog.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        int style = ProgressDialog.STYLE_SPINNER;
        // The key is checked first because getInt returns 0 for a missing key, which would replace
        // the spinner default.
        if (getArguments() != null && getArguments().containsKey(ProgressDialogStyle.class.getName())) {
            style = getArguments().getInt(ProgressDialogStyle.class.getName());
        }
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessageText());
        return progressDialog;
    }
}
