/*
 * Builds a Material Snackbar from stored settings: the anchor view, the message, the duration, an
 * optional action with its color, and a dismiss listener. Each setter stores its value and returns
 * this, so calls can be chained in any order. build() applies them to Snackbar.make. show() builds
 * and shows only when the view exists and the text is non-empty. The plain IAlertBuilder setters
 * delegate to the actionable ones, so both interfaces share the same state.
 */
package com.selbero.azimov.util.alert;

import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

public class SnackbarAlertBuilder implements IActionableAlertBuilder {

    private View view;
    private String text;
    /**
     * Starts at 0, which Snackbar treats as LENGTH_LONG, until a duration is set.
     */
    int duration;
    private View.OnClickListener actionListener;
    private String actionText;
    private OnDismissListener dismissListener;

    private int actionTextColor;

    SnackbarAlertBuilder(View view) {
        this.view = view;
        // The default action color comes from the theme's action_color resource;
        // setActionTextColor replaces it.
        actionTextColor = Theme.getColor(Controller.getAppContext(), R.color.action_color);
    }

    @Override
    public IActionableAlertBuilder setAction(String text, View.OnClickListener listener) {
        this.actionText = text;
        this.actionListener = listener;
        return this;
    }

    @Override
    public IActionableAlertBuilder setActionableText(int stringRes) {
        // The resource is resolved through the anchor view's context, so the view must be non-null
        // here.
        return setActionableText(view.getContext().getString(stringRes));
    }

    @Override
    public IActionableAlertBuilder setActionableText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public IActionableAlertBuilder setAction(int stringRes, View.OnClickListener listener) {
        // Resolves the label through the view's context, then stores it like the String overload.
        return setAction(view.getContext().getString(stringRes), listener);
    }

    @Override
    public IActionableAlertBuilder setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public IActionableAlertBuilder setActionTextColor(int color) {
        this.actionTextColor = color;
        return this;
    }

    @Override
    public IActionableAlertBuilder setActionableDuration(Duration duration) {
        // Maps the builder's Duration onto Snackbar's length constants; the default branch is
        // reached only by an unlisted value.
        switch (duration) {
            case LONG:
                this.duration = Snackbar.LENGTH_LONG;
                break;
            case SHORT:
                this.duration = Snackbar.LENGTH_SHORT;
                break;
            case INDEFINITE:
                this.duration = Snackbar.LENGTH_INDEFINITE;
                break;
            default:
                this.duration = Snackbar.LENGTH_LONG;
        }

        return this;
    }

    @Override
    public Snackbar build() {
        // Unlike show(), build checks neither view nor text, so direct callers must have set both.
        final Snackbar snackbar = Snackbar.make(view, text, duration);

        // The action and its color are applied only when there is a listener and a non-empty
        // label; either one alone adds no action.
        if (actionListener != null && !TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, actionListener);
            snackbar.setActionTextColor(actionTextColor);
        }

        if (dismissListener != null) {
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);

                    // only a swipe counts as a user dismissal, every other event is treated as system - events are defined in Snackbar#Callback
                    Reason reason = event == Snackbar.Callback.DISMISS_EVENT_SWIPE ? Reason.User : Reason.System;

                    // The listener field is read when the dismissal happens, not when build ran.
                    dismissListener.onDismissed(reason);
                }
            });
        }

        return snackbar;
    }

    @Override
    public IAlertBuilder setText(int stringRes) {
        // Routes to the actionable setter so text set through either interface ends in the same
        // field.
        return setActionableText(stringRes);
    }

    @Override
    public IAlertBuilder setText(String text) {
        return setActionableText(text);
    }

    @Override
    public IAlertBuilder setDuration(Duration duration) {
        return setActionableDuration(duration);
    }

    @Override
    public void show() {
        // Silently skips the alert when there is no anchor view or the message is null or empty.
        if (view != null && !TextUtils.isEmpty(text)) {
            build().show();
        }
    }
}
