package com.pritelor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides: the visible frame of the activity's window gets
 * shorter than the root view by more than a quarter when the keyboard is up.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean visible);
    }

    private final View view;
    private final Activity activity;
    private SoftKeyboardToggleListener listener;
    private Boolean visible;

    public KeyboardListener(View view, Activity activity, SoftKeyboardToggleListener listener) {
        this.view = view;
        this.activity = activity;
        this.listener = listener;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        boolean nowVisible = root.getHeight() - frame.height() > root.getHeight() / 4;
        if (listener != null && (visible == null || visible != nowVisible)) {
            visible = nowVisible;
            listener.onToggleSoftKeyboard(nowVisible);
        }
    }

    public void release() {
        listener = null;
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
