/*
 * Sets a fragment's root view background to a drawable built from the default main background
 * color, through a lazily created singleton. Also upper-cases strings.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.util.Locale;

public class Themer {

    private static Themer instance;
    /**
     * Captured once when the singleton is first built, then used for every drawable.
     */
    private final Context context = Controller.getAppContext();

    private Themer() {

    }

    private static Themer getInstance() {
        if (instance == null) {
            instance = new Themer();
        }
        return instance;
    }

    /**
     * The fragment must already have a view; getView is read here without a null check.
     */
    private void applyBackground(Fragment fragment) {
        View root = fragment.getView();

        Theme.DrawableBuilder db = Theme.DrawableBuilder.of(context);
        db.setDefaultRes(R.color.default_main_bg);
        Drawable background = db.build();

        Reflect.setBackground(root, background);
    }

    public static void apply(Fragment fragment) {
        getInstance().applyBackground(fragment);
    }

    public static String toUpper(String str) {
        // Locale.US keeps the result the same whatever the device locale is; null passes through.
        return str != null ? str.toUpperCase(Locale.US) : null;
    }
}
