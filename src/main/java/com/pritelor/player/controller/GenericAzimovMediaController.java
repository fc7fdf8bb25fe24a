/*
 * Keeps an activity's media control view tied to whichever audio service the AudioServiceManager
 * reports as current. bindDefaultService binds with no flags, so it connects only to a service
 * that already exists. onServiceConnected then registers as the binder's event listener, finds or
 * creates the AzimovMediaControlView in the fl_media_control_holder layout, and pushes the
 * service's titles and state into it. Player-control calls from the view go to the binder and fall
 * back to defaults while unbound. onPause registers with the service manager, onStop unregisters
 * and unbinds, and release drops every reference.
 */
package com.pritelor.player.controller;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.player.service.AudioService;
import com.pritelor.player.service.AudioServiceManager;
import com.pritelor.player.view.AzimovMediaControlView;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.google.android.exoplayer.ExoPlayer;

import java.lang.ref.WeakReference;

/**
 * Generic Azimov Media Controller (Poor man's fragment)
 */
public class GenericAzimovMediaController
        implements AzimovMediaController,
        AudioServiceManager.EventListener,
        AudioService.AudioEventListener,
        AzimovMediaControlView.MediaPlayerControl {

    /**
     * Log tag
     */
    private static final String LOG_TAG = "GenericAzimovMediaController";

    /**
     * Activity
     */
    private Activity activity;

    /**
     * Container view
     */
    private ViewGroup container;

    /**
     * Service manager to track the active service
     */
    private AudioServiceManager serviceManager;

    /**
     * Whether we get bound
     */
    private boolean bound = false;

    /**
     * Service connection for binding
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, IBinder service) {
            Log.logDebug(LOG_TAG, Log.getCallerMethodName() + " " + name.flattenToString());
            boolean detach = false;
            // The view is held weakly, so it may be null here either because none was created yet
            // or because it was collected.
            AzimovMediaControlView localHolder = viewRef.get();

            // When the controller was released or its activity is finishing, no view is touched
            // and the connection is marked for teardown instead.
            if (activity == null || activity.isFinishing()) { // Safety check
                detach = true;
            } else {
                // The cast requires every service bound through this connection to hand back an
                // AudioServiceBinder.
                serviceBinder = (AudioService.AudioServiceBinder) service;
                serviceBinder.setEventListener(GenericAzimovMediaController.this);

                // Without an existing view, one is created only when the activity layout holds the
                // holder id as a FrameLayout; any other view type, or a missing id, leads to
                // detaching.
                if (localHolder == null) {
                    // In case that we are adding a new widget, let's try to locate the holder
                    View holderView = activity.findViewById(R.id.fl_media_control_holder);

                    // Perhaps we are not on a layout with a player
                    if (!(holderView instanceof FrameLayout)) {
                        detach = true;
                    } else {
                        // create builds the control view inside the holder with the service's
                        // titles; the controller then becomes its MediaPlayerControl and replaces
                        // the weak reference.
                        localHolder = AzimovMediaControlView.create(
                                (FrameLayout) holderView,
                                serviceBinder.getTitle(),
                                serviceBinder.getSubtitle(),
                                activity);
                        // Set the delegate
                        localHolder.setMediaPlayerControl(GenericAzimovMediaController.this);

                        // And the view weak reference as well
                        viewRef = new WeakReference<>(localHolder);
                    }

                } else {
                    // Update the titles
                    localHolder.setTitle(serviceBinder.getTitle());
                    localHolder.setSubtitle(serviceBinder.getSubtitle());

                    // Set the delegate
                    localHolder.setMediaPlayerControl(GenericAzimovMediaController.this);
                }
            }

            // Detaching clears the view and the container, then unbinding drops the binder's
            // listener and the binding.
            if (detach) {
                detachView();
                unbindService();
                return;
            }

            // Both BUFFERING and PREPARING show the buffering indicator, while the binder's
            // isReady decides whether the view treats the audio as prepared.
            final int state = serviceBinder.getState();
            localHolder.setBuffering(state == ExoPlayer.STATE_BUFFERING || state == ExoPlayer.STATE_PREPARING);
            localHolder.setAudioPrepared(serviceBinder.isReady());
            localHolder.updatePlaybackState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nothing to do on purpose
        }
    };

    /**
     * Weak reference to the view
     */
    private WeakReference<AzimovMediaControlView> viewRef;

    /**
     * Service binder
     */
    private AudioService.AudioServiceBinder serviceBinder;

    /**
     * Generic Azimov Media Controller. Observes the audio service manager and the bound
     * service to keep the media control view up to date.
     *
     * @param host activity hosting the controls
     */
    public GenericAzimovMediaController(Activity host, ViewGroup container, Product product) {
        this.activity = host;
        this.container = container;
        serviceManager = product.getAudioServiceManager();
        this.viewRef = new WeakReference<>(null);
    }

    /**
     * Detach the view from the UI
     */
    private void detachView() {
        // The view's delegate is cleared before the reference is dropped, so the view no longer
        // calls into this controller. Removing all container views takes the control off screen
        // even when the reference was already gone.
        AzimovMediaControlView localHolder = viewRef.get();

        if (localHolder != null) {
            localHolder.setMediaPlayerControl(null);
            viewRef.clear();
        }

        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Unbind the service
     */
    private void unbindService() {
        // The binder's listener is cleared first so no further playback events arrive; the
        // connection is unbound only if bindService had reported success.
        if (serviceBinder != null) {
            serviceBinder.setEventListener(null);
            serviceBinder = null;
        }

        try {
            if (activity != null && bound) {
                activity.unbindService(serviceConnection);
                bound = false;
            }
        } catch (IllegalArgumentException ex) {
            // Context.unbindService throws IllegalArgumentException when the connection is not
            // registered. The exception is logged, the method returns normally, and bound keeps
            // its value.
            Log.logMessageAndThrowable(LOG_TAG, Log.getCallerMethodName(), ex);
        }
    }

    @Override
    public int getBufferPercentage() {
        // While unbound, these getters return neutral values: 0 percent buffered, position 0 and
        // duration -1.
        return serviceBinder == null ? 0 : serviceBinder.getBufferPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return serviceBinder == null ? 0 : serviceBinder.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return serviceBinder == null ? -1 : serviceBinder.getDuration();
    }

    @Override
    public boolean isActive() {
        // isActive only needs the service to be playing, whereas isPlaying also requires
        // STATE_READY, so playback that is buffering counts as active but not as playing.
        return serviceBinder != null && serviceBinder.isPlaying();
    }

    @Override
    public void requestClose() {
        if (serviceBinder != null) {
            serviceBinder.stopPlayback();
        }
    }

    @Override
    public boolean isPlaying() {
        return serviceBinder != null
                && serviceBinder.getState() == ExoPlayer.STATE_READY
                && serviceBinder.isPlaying();
    }

    @Override
    public void onError(Exception error) {
        // Any playback error removes the control view. A snackbar is shown only while the activity
        // is alive and AlertUtil returned a builder.
        detachView();

        // If we had to, let's show the error message
        if (activity != null && !activity.isFinishing()) {
            IActionableAlertBuilder builder = AlertUtil.newSnackbarBuilder(activity);

            if (builder != null) {
                builder.setText(SEMANTICS.mediaPlayerError());
                builder.show();
            }
        }
    }

    @Override
    public void onServiceStopped(Class<? extends Service> serviceClass) {
        // The old binding is dropped first. The controller then rebinds to the stopped service's
        // class with no flags, so it connects only if that service still exists, and bound records
        // whether bindService succeeded.
        unbindService();
        // Get the current service
        Intent serviceIntent = new Intent(activity, serviceClass);
        // re-bind without creating it if it isn't already created
        bound = activity.bindService(serviceIntent, serviceConnection, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindDefaultService() {
        // The manager decides which service is current; when none is, the control view is removed
        // and nothing is bound.
        Class serviceClass = serviceManager.getCurrentServiceClass();

        if (serviceClass != null) {
            // Get the current service
            Intent serviceIntent = new Intent(activity, serviceClass);
            // re-bind without creating it if it isn't already created
            bound = activity.bindService(serviceIntent, serviceConnection, 0);
            return;
        }

        detachView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback passes this controller to LifeCycleDispatcher under the matching
        // create, destroy-view, restore, pause or save step, and isReady returns the dispatcher's
        // pending flag.
        LifeCycleDispatcher.dispatchCreate(GenericAzimovMediaController.this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        LifeCycleDispatcher.dispatchDestroyView(GenericAzimovMediaController.this);
    }

    @Override
    public void onStart(Bundle arguments) {
        LifeCycleDispatcher.dispatchRestoreState(GenericAzimovMediaController.this, arguments);
    }

    @Override
    public void onSessionStop() {
        LifeCycleDispatcher.dispatchPause(GenericAzimovMediaController.this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LifeCycleDispatcher.dispatchSaveState(GenericAzimovMediaController.this, outState);
    }

    @Override
    public boolean isReady() {
        return LifeCycleDispatcher.dispatchHasPending(GenericAzimovMediaController.this);
    }

    @Override
    public void onPause() {
        // Registers for service start and stop events and refreshes the view's playback display.
        serviceManager.addEventListener(this);
        final AzimovMediaControlView localHolder = viewRef.get();
        if (localHolder != null) {
            localHolder.updatePlaybackState();
        }
    }

    @Override
    public void onStop() {
        // Stops listening to the service manager and releases the binding; bindDefaultService can
        // bind again later.
        serviceManager.removeEventListener(this);
        unbindService();

        if (serviceBinder != null) {
            serviceBinder.setEventListener(null);
        }
    }

    @Override
    public void onServiceStarted(Class<? extends Service> serviceClazz) {
        // The view is removed whenever a service starts and returns only when a later connection
        // creates it again.
        detachView();
    }

    @Override
    public void onPlaybackStateChanged(final int state, boolean playWhenReady) {
        final AzimovMediaControlView localHolder = viewRef.get();

        if (localHolder != null) {
            // The mapping is the same as on connect: BUFFERING or PREPARING shows buffering. Only
            // STATE_READY marks the audio as prepared, and no state in this method clears that
            // flag.
            localHolder.setBuffering(state == ExoPlayer.STATE_BUFFERING || state == ExoPlayer.STATE_PREPARING);

            if (state == ExoPlayer.STATE_READY) {
                localHolder.setAudioPrepared(true);
            }

            localHolder.updatePlaybackState();
        }
    }

    @Override
    public void release() {
        final AzimovMediaControlView localHolder = viewRef.get();
        if (localHolder != null) {
            localHolder.setMediaPlayerControl(null);
            viewRef.clear();
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        // Unbinding runs before activity is nulled because it needs the activity to call
        // unbindService; afterwards the controller keeps none of its references.
        unbindService();
        activity = null;
        serviceManager = null;
        serviceBinder = null;
    }

    @Override
    public void setPlaying(boolean playing) {
        if (serviceBinder != null) {
            // Maps the view's play and pause onto the service's playWhenReady flag.
            serviceBinder.setPlayWhenReady(playing);
        }
    }

    @Override
    public void seekTo(long position) {
        if (serviceBinder != null) {
            serviceBinder.seekTo(position);
        }
    }
}
