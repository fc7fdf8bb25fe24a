package com.pritelor.player.controller;

import android.os.Bundle;

/**
 * An in-screen media control bar bound to the audio service, driven by its host's lifecycle.
 */
public interface AzimovMediaController {

    /**
     * Binds to the audio service that runs now, if any.
     */
    void bindDefaultService();

    void onCreate(Bundle savedInstanceState);

    void onStart(Bundle arguments);

    void onPause();

    void onStop();

    void onSessionStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    /**
     * Whether the bar is bound to a service and shows it.
     */
    boolean isReady();

    void release();
}
