/*
 * Wraps a QuickMusicPlayer built from the header view and activity, plays any URL that arrives as
 * a PlayUrl event on the Otto bus while registered, and hands the remaining lifecycle callbacks to
 * LifeCycleDispatcher. Bus registration follows the lifecycle: onStart and onRestart register,
 * onStop unregisters, so URLs are only played between a start and the next stop.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PlayUrl;
import com.selbero.azimov.util.QuickMusicPlayer;

public class MediaPlayerControllerImpl implements MediaPlayerController {

    private QuickMusicPlayer player;

    public MediaPlayerControllerImpl(View header, Activity activity) {
        player = new QuickMusicPlayer(activity, header);
    }

    @Override
    public void release() {
        // Only pauses playback; leaving the bus is handled by onStop.
        player.pause();
    }

    @Override
    public void onStart() {
        BusProvider.register(this);
        // Registering first means a PlayUrl posted during the player's own start is already
        // delivered.
        player.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
    }

    @Override
    public void onRestart() {
        BusProvider.register(this);
    }

    @Subscribe
    public void onPlayUrl(PlayUrl event) {
        // Called by the bus with each posted PlayUrl event.
        player.play(event.url);
    }

    @Override
    public boolean isPlaying() {
        try {
            // Any exception from the player is reported as not playing, so callers get false
            // instead of an exception.
            return player.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        LifeCycleDispatcher.dispatchOnCreate(this);
    }

    @Override
    public void onRestore(Bundle bundle) {
        LifeCycleDispatcher.dispatchCreate(this, bundle);
    }

    @Override
    public void onSave(Bundle bundle) {
        LifeCycleDispatcher.dispatchSaveState(this, bundle);
    }

    @Override
    public void onResume() {
        LifeCycleDispatcher.dispatchResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Does the same save-state dispatch as onSave.
        LifeCycleDispatcher.dispatchSaveState(this, bundle);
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
