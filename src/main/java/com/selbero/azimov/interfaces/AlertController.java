package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Shows the alerts posted on the bus over the main screen, following its lifecycle.
 */
public interface AlertController {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onDetach();

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedInstanceState);

    boolean isShowing();
}
