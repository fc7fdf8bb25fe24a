/*
 * Asks the user to confirm downloading a database from the URL passed to newInstance, and on
 * confirm starts the update through Database.startDbUpdate. Any other way the dialog closes,
 * whether by the negative button, back or a touch outside, reaches onDismiss with downloadStarted
 * still false. That close is then reported to the registered Callback as a cancel.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.model.Database;

import java.lang.ref.WeakReference;

/**
 * Network download dialog.
 *
 */
public class NetworkDownloadDialogFragment extends DialogFragment {

    public interface Callback {
        void onCancel();
    }

    private boolean downloadStarted;
    /**
     * Held weakly so the fragment does not keep the callback alive. It starts empty, so a
     * dismissal before setCallback is called reports nothing.
     */
    private WeakReference<Callback> callbackRef = new WeakReference<>(null);

    public static NetworkDownloadDialogFragment newInstance(String remoteDbUrl) {
        NetworkDownloadDialogFragment fragment = new NetworkDownloadDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_url", remoteDbUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

        alertDialogBuilder.setPositiveButton(SEMANTICS.networkDownloadDialogPositive(), (dialog, which) -> {
            Bundle args = getArguments();
            // Without arguments no download starts and the flag stays false, so the dismissal that
            // follows is reported as a cancel.
            if (args != null) {
                downloadStarted = true;
                Database.startDbUpdate(args.getString("arg_url"));
            }
        });

        alertDialogBuilder.setNegativeButton(SEMANTICS.networkDownloadDialogNegative(), null);

        alertDialogBuilder.setTitle(SEMANTICS.networkDownloadDialogTitle());
        alertDialogBuilder.setMessage(SEMANTICS.networkDownloadDialogMessage());

        return alertDialogBuilder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates its dialog before onCreateView, so getDialog() here returns the
        // one built in onCreateDialog.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!downloadStarted) {
            Callback callback = callbackRef.get();
            if (callback != null) {
                callback.onCancel();
            }
        }

        super.onDismiss(dialog);
    }

    public void setCallback(Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

}
