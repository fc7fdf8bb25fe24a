package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Builds the share menu, binds to an activity and detaches from it.
 */
public interface ShareController {

    void createShareMenu(Menu menu, MenuInflater menuInflater);

    void attach(Activity activity);

    void detach();
}
