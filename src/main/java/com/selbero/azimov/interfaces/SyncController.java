package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Syncs the attendee's data while the main screen runs, and on a pull to refresh.
 */
public interface SyncController {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onRefresh();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedInstanceState);

    boolean handleBack();
}
