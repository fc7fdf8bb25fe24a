/*
 * Opens the event picker screen and restarts the app into the main activity.
 * startMultiEventActivity picks either the legacy picker class from CONFIG or MEGActivity.
 * restartApp either shows a logout dialog or clears cached preferences and the database name
 * before relaunching. Both methods return quietly once the activity has been collected.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.services.AttendeeApi;

import java.lang.ref.WeakReference;

/**
 * Used to display the multievent picker
 */
public class MultiEventPicker {

    /**
     * Weak, so a picker that is kept around does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;

    public MultiEventPicker(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Starts the multi event activity
     */
    public void startMultiEventActivity() {
        Activity a = activityRef.get();
        if (null == a) {
            return;
        }

        Class<?> c;
        if(CONFIG.multiEventUseLegacy()){
            c = CONFIG.multieventPickerClass();
        }
        else {
            c = MEGActivity.class;
        }
        Intent i = new Intent(a, c);
        // CLEAR_TOP brings an existing picker forward and finishes the activities above it in the
        // task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(i);
    }

    /**
     * Clears the application state and restarts.
     */
    public void restartApp() {

        Activity a = activityRef.get();

        if (null == a) {
            return;
        }

        // A synced account with multi-profile and no custom flag set gets the logout dialog, and
        // nothing is cleared here.
        if (AttendeeApi.getInstance().hasSyncAccount()
                && CONFIG.attendeeMultiProfile()
                && !Product.getInstance().isCustomFlagSet()) {
            DialogController.createLogoutDialog(true);
        } else {
            // clear and reset everything
            PrefsCache.getInstance().clear();
            Model.resetDbName();

            // restart the app
            Intent i = new Intent(Controller.getAppContext(),
                    Loader.getMainActivityClass());
            // CLEAR_TASK with NEW_TASK empties the task, so the main activity starts as its only
            // activity.
            i.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
        }
    }

    public static void show(Activity activity) {
        MultiEventPicker picker = new MultiEventPicker(activity);
        picker.startMultiEventActivity();
    }
}
