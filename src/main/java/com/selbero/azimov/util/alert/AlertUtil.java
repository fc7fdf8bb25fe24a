/*
 * Creates the alert builders. Toast builders use the given context or the app context. Snackbar
 * builders attach to a given view, or for an activity to its cl_app layout, then its content view.
 * The activity variant returns null when neither view is found.
 */
package com.selbero.azimov.util.alert;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public class AlertUtil {

    /**
     * Uses the application context from Controller, so the caller needs no activity.
     */
    public static IAlertBuilder newToastBuilder() {
        return new ToastAlertBuilder(Controller.getAppContext());
    }

    public static IAlertBuilder newToastBuilder(Context context) {
        return new ToastAlertBuilder(context);
    }

    public static IActionableAlertBuilder newSnackbarBuilder(View view) {
        return new SnackbarAlertBuilder(view);
    }

    public static IActionableAlertBuilder newSnackbarBuilder(Activity activity) {
        //try to get the root layout for the activity, falling back to the content view
        View rootContainer = activity.findViewById(R.id.cl_app);

        if (rootContainer == null) {
            rootContainer = activity.findViewById(android.R.id.content);
        }

        // Null is returned instead of a builder, so callers of this overload must check the result
        // before chaining.
        if (rootContainer == null) {
            return null;
        }

        return new SnackbarAlertBuilder(rootContainer);
    }
}
