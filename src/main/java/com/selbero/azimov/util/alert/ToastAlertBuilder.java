/*
 * Holds a context, a message and a duration, and shows them as an Android Toast. show() builds the
 * toast inside a Runnable. It runs that directly on the main thread, and otherwise posts it to the
 * main looper, so the builder can be used from any thread.
 */
package com.selbero.azimov.util.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selbero.azimov.util.Util;

public class ToastAlertBuilder implements IAlertBuilder {

    private String text;
    private Context context;
    /**
     * Starts at 0, which is Toast.LENGTH_SHORT, until setDuration is called.
     */
    int duration;

    ToastAlertBuilder(Context context) {
        this.context = context;
    }

    @Override
    public IAlertBuilder setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public IAlertBuilder setText(int stringRes) {
        return setText(context.getString(stringRes));
    }

    @Override
    public IAlertBuilder setDuration(Duration duration) {
        // Toast has no indefinite length, so INDEFINITE falls through to the default and shows as
        // LENGTH_LONG.
        switch (duration) {
            case LONG:
                this.duration = Toast.LENGTH_LONG;
                break;
            case SHORT:
                this.duration = Toast.LENGTH_SHORT;
                break;
            default:
                this.duration = Toast.LENGTH_LONG;
        }

        return this;
    }

    @Override
    public void show() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };

        // Toasts must be created on the main thread; off it, the work is posted to the main looper
        // and shown later.
        if (Util.isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }

    }
}
