package com.selbero.azimov.interfaces;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * A two panel controller
 */

public interface DualPanelController extends LifeCycleObserver {

    /**
     * Can show dual panel state
     *
     * @return is possible?
     */
    boolean canShowDual();

    /**
     * Shows fragment portrait or dual-panel
     *
     * @param fragment the fragment
     */
    void showFragment(Fragment fragment);

    /**
     * Replace fragment left or right
     *
     * @param info the info
     */
    void replace(ReplaceInfo info);

    /**
     * Save state
     *
     * @param outState the out state
     */
    void saveState(Bundle outState);

    /**
     * To an activity  result
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        the data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
