/*
 * Shows a two-button alert built from a Bundle of strings and an action index, and reports each
 * button press on the event bus as an AlertClicked carrying the button type and the action.
 * Callers fill the Bundle with ArgsBuilder and set it as the fragment arguments. onCreateDialog
 * reads it through readArguments before building the dialog. Subclasses change behaviour by
 * overriding the two listener factories, readArguments and shouldShowIcon.
 */
package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.AlertClicked;

/**
 * Builds an alert dialog
 *
 */
public class AlertDialogFragment extends DialogFragment {

    String title = "";
    /**
     * Stays NO_ACTION, and the texts stay empty, when the fragment has no arguments, so the dialog
     * still builds with blank texts.
     */
    DialogController.Action action = DialogController.Action.NO_ACTION;
    String message = "";
    String positiveLabel = "";
    String negativeLabel = "";

    protected DialogInterface.OnClickListener negativeListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BusProvider.post(new AlertClicked(AlertClicked.Type.NEGATIVE, action));
            }
        };
    }

    protected DialogInterface.OnClickListener positiveListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BusProvider.post(new AlertClicked(AlertClicked.Type.POSITIVE, action));
            }
        };
    }

    /**
     * Missing string keys fall back to empty strings, and a missing args_id reads as 0, which
     * picks the first Action. The id must be a valid index into Action.values(), otherwise the
     * lookup throws.
     */
    protected void readArguments(Bundle bundle) {
        this.title = bundle.getString("args_title", "");
        this.message = bundle.getString("args_message", "");
        this.negativeLabel = bundle.getString("args_negative", "");
        this.positiveLabel = bundle.getString("args_positive", "");

        final int id = bundle.getInt("args_id");
        this.action = DialogController.Action.values()[id];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments are read each time the dialog is built, so a recreated dialog gets the
        // same texts and action again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setPositiveButton(this.positiveLabel, positiveListener())
                .setNegativeButton(this.negativeLabel, negativeListener());
        if (shouldShowIcon()) {
            builder.setIcon(R.drawable.warning_yellow);
        }

        return builder.create();

    }

    /**
     * Hook for subclasses; when true the dialog shows the yellow warning icon.
     */
    protected boolean shouldShowIcon() {
        return true;
    }

    /**
     * Build arguments
     *
     */
    public static class ArgsBuilder {
        String title;
        int actionIndex;
        String message;
        String negativeLabel;
        String positiveLabel;

        /**
         * Labels are given as resource ids and resolved against the application context when set,
         * so the Bundle holds plain strings.
         */
        private String resolveString(int resId) {
            return Controller.getAppContext().getString(resId);
        }

        public ArgsBuilder setMessage(String message) {
            this.message = message;
            return ArgsBuilder.this;
        }

        public ArgsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ArgsBuilder setNegativeLabel(int negativeLabel) {
            this.negativeLabel = resolveString(negativeLabel);
            return this;
        }

        public ArgsBuilder setPositiveLabel(int positiveLabel) {
            this.positiveLabel = resolveString(positiveLabel);
            return this;
        }

        /**
         * The keys must match those read in readArguments. actionIndex is written as is, and on
         * the receiving side it selects the Action.
         */
        public Bundle build() {
            final Bundle bundle = new Bundle();
            bundle.putString("args_message", this.message);
            bundle.putString("args_negative", this.negativeLabel);
            bundle.putString("args_positive", this.positiveLabel);
            bundle.putString("args_title", this.title);
            bundle.putInt("args_id", this.actionIndex);
            return bundle;
        }
    }

}
