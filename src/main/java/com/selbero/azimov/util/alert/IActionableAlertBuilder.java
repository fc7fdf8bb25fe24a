package com.selbero.azimov.util.alert;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builder for an alert with an action (e.g. a Snackbar)
 */
public interface IActionableAlertBuilder extends IAlertBuilder {

    /**
     * User means the alert was swiped away; every other dismissal event maps to System.
     */
    enum Reason {
        User, System
    }

    // Callback for being notified of when an alert gets dismissed
    interface OnDismissListener {
        void onDismissed(Reason reason);
    }

    IActionableAlertBuilder setAction(String text, View.OnClickListener listener);

    // Provide a string resource, convenience for setAction(String, OnClickListener)
    IActionableAlertBuilder setAction(int stringRes, View.OnClickListener listener);

    IActionableAlertBuilder setOnDismissListener(OnDismissListener listener);

    /**
     * Returns the Snackbar without showing it, so callers can still change it before showing.
     */
    Snackbar build();

    // variants of the base builder methods returning this type
    IActionableAlertBuilder setActionTextColor(int color);

    IActionableAlertBuilder setActionableDuration(Duration duration);

    IActionableAlertBuilder setActionableText(int text);
    IActionableAlertBuilder setActionableText(String text);
}
