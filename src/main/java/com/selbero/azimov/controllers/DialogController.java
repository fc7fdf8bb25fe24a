package com.selbero.azimov.controllers;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.annotations.ProgressDialogStyle;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.Dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.AlertClicked;
import com.selbero.azimov.otto.DialogPostWrapper;

/**
 * Dialog controller
 */
public class DialogController implements LifeCycleObserver {

    /**
     * Volatile reference for the activity
     */
    private volatile FragmentActivity activity;

    /**
     * The dialog controller impl.
     *
     * @param activity The activity
     */
    public DialogController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Create a new progress dialog instance with the specified message
     *
     * @param msg   The message.
     * @param style The progress style
     * @return The dialog
     */
    public static ProgressDialogFragment createProgressDialog(final String msg, int style) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();

        Bundle b = new Bundle();
        b.putString("message", msg);
        // Keyed by the annotation's class name, so the reading side must use the same key.
        b.putInt(ProgressDialogStyle.class.getName(), style);

        dialog.setArguments(b);

        return dialog;
    }

    /**
     * Show a progress dialog
     *
     * @param msg   The message.
     * @param style The progress style
     * @return The dialog
     */
    public static ProgressDialogFragment showProgressDialog(String msg, int style) {

        ProgressDialogFragment f = createProgressDialog(msg, style);

        // Shown only by a DialogController registered on the bus, under the tag "loading". With
        // none registered, the dialog is returned but not shown.
        BusProvider.post(new DialogPostWrapper(f, "loading"));

        return f;
    }

    /**
     * Create a blank progress dialog
     *
     * @return The dialog
     */
    public static DialogFragment showBlankProgressDialog() {
        // Empty message with style 0.
        return showProgressDialog("", 0);
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onRestore(Bundle savedState) {
        LifeCycleDispatcher.dispatchCreate(this, savedState);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }

    @Override
    public void onSave(Bundle initState) {
        LifeCycleDispatcher.dispatchSaveState(this, initState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        LifeCycleDispatcher.dispatchSaveState(this, saveState);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchBack(this);
    }

    @Override
    public void onStart() {
        LifeCycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifeCycleDispatcher.dispatchStop(this);
    }

    @Override
    public void onRestart() {
    }

    public void onPause() {

        // bus
        BusProvider.unregister(this);
    }

    @Override
    public void onResume() {

        // register
        BusProvider.register(this);
    }

    @Subscribe
    public void onAttachDialog(DialogPostWrapper wrapper) {
        // Uses the activity's FragmentManager and the tag carried by the wrapper.
        wrapper.dialog.show(activity.getSupportFragmentManager(), wrapper.tag);
    }

    @Subscribe
    public void onAttachDialog(LogoutDialog_Fragment dialog) {
        // Handles a LogoutDialog_Fragment posted directly. createLogoutDialogWithOptions posts a
        // wrapper instead, which arrives through the other handler with the tag "logout".
        dialog.show(activity.getSupportFragmentManager(), "logout");
    }

    @Subscribe
    public void onAlertClicked(AlertClicked clicked) {

    }

    /**
     * The dialog actions
     */
    public enum Action {
        NO_ACTION,
        action
    }

    /**
     * Create a logout dialog fragment using the default logic
     * and with no custom message
     *
     * @param isMultiEvent Flag for determining if it is a multi-event app logout
     * @return A {@link DialogFragment} instance containing the logout fragment
     */
    public static DialogFragment createLogoutDialog(boolean isMultiEvent) {
        return createLogoutDialogWithOptions(isMultiEvent, null, false);
    }

    /**
     * Create a logout dialog fragment with the specified options
     *
     * @param isMultiEvent Flag for determining if it is a multi-event app logout
     * @param logoutMessage Logout custom message (null for using the default one)
     * @param deferNavigation Defer the logout navigation behaviour to the caller
     * @return A {@link DialogFragment} instance containing the logout fragment
     */
    public static DialogFragment createLogoutDialogWithOptions(boolean isMultiEvent, String logoutMessage, boolean deferNavigation) {
        LogoutDialog_Fragment dialog = new LogoutDialog_Fragment();

        Bundle bundle = new Bundle();
        // Only true flags and a non-null message are stored, so absent keys mean the defaults.
        if (isMultiEvent) {
            bundle.putBoolean("is_multi_event", true);
        }
        if (logoutMessage != null) {
            bundle.putString("message_text", logoutMessage);
        }
        if (deferNavigation) {
            bundle.putBoolean("defer_navigation", true);
        }

        // With no options set, no arguments are attached at all.
        if (!bundle.isEmpty()) {
            dialog.setArguments(bundle);
        }

        BusProvider.post(new DialogPostWrapper(dialog, "logout"));

        return dialog;
    }
}
