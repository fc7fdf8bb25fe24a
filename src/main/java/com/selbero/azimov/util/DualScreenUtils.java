package com.selbero.azimov.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Utilities for dual screen events.
 */

public class DualScreenUtils {

    /**
     * Handle any back press event for dual screen mode.
     */
    public static void handleBackPress(FragmentActivity fragmentActivity) {

        // In dual mode the activity's own back handling decides what closes.
        if (isDual()) {
            fragmentActivity.onBackPressed();
        } else {
            // finish the activity if its back stack is empty
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            int fragCount = fragmentManager.getBackStackEntryCount();

            if (0 == fragCount) {
                fragmentActivity.finish();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Read from resources, so the result can differ between device configurations.
     */
    public static boolean isDual() {
        return Controller.getAppContext().getResources().getBoolean(R.bool.is_dual);
    }

}
