/*
 * Links an activity's lifecycle to attendee and ticket syncing and to login requests posted on the
 * event bus. The activity is held weakly, and callbacks that need it skip their work once it is
 * gone. onResume resets and reruns the attendee sync when a sync account exists, sends pending
 * foot-fall data when tracking is on, and refreshes tickets, while onRefresh only reruns the
 * attendee sync. Bus registration happens in onCreate and onStart and is undone in onStop; while
 * registered, a DoLogin event starts account activation.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.SyncController;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FootFallTracking;
import com.selbero.azimov.otto.DoLogin;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TicketApi;

import java.lang.ref.WeakReference;

/**
 * Synchronization controller
 */
public class SyncControllerImpl implements SyncController {
    private WeakReference<Activity> activityRef;

    /**
     * Create the core sync controller
     *
     * @param activity the activity syncing the controller
     */
    public SyncControllerImpl(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onRefresh() {
        if (AttendeeApi.getInstance().hasSyncAccount()) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                AttendeeApi.getInstance().onContextSync(activity);
            }
        }
    }

    @Override
    public void onResume() {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }

        // sync all attendee data
        if (AttendeeApi.getInstance().hasSyncAccount()) {
            // Reset the sync
            AttendeeApi.getInstance().resetSync();

            // Sync
            AttendeeApi.getInstance().onContextSync(activity);
        }

        // start foot fall tracking
        if (FootFallTracking.isTrackingEnabled()) {
            FootFallTracking.sendPending();
        }
        // Tickets refresh on every resume that has a live activity, whether or not a sync account
        // exists.
        TicketApi.getInstance().refresh();
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onLogin(final DoLogin action) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }

        // The cast requires a FragmentActivity; LoginResultListener executes the same DoLogin
        // action once activation finishes.
        AttendeeApi.getInstance().activateAccount((FragmentActivity) activity, new LoginResultListener(action));
    }


    @Override
    public void onPause(){
        LifeCycleDispatcher.dispatchPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        BusProvider.register(this);
    }

    @Override
    public void onSaveState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(this, outState);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        LifeCycleDispatcher.dispatchRestoreState(this, savedInstanceState);
    }

    @Override
    public boolean handleBack() {
        return LifeCycleDispatcher.dispatchBack(this);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroy(this);
    }
}
