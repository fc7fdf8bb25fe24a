/*
 * Static helpers for activities: hiding the soft keyboard and reading the app's version name.
 */
package com.dorralio.livesafesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ActivityHelper {

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The app's version name, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data. A null versionName is also turned into "", so
            // this method never returns null.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
