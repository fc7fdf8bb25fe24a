package com.selbero.azimov.interfaces;

import android.content.res.Configuration;
import android.view.MenuItem;

import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * The drawer controller
 */

public interface DrawerController extends LifeCycleObserver {

    /**
     * Set close listener
     *
     * @param listener listener
     */
    void setOnCloseListener(OnCloseListener listener);

    /**
     * Close the start drawer, or notify the close listener when it is not open
     */
    void closeStartDrawer();

    /**
     * Sync the drawer toggle with the drawer's state
     */
    void syncToggleState();

    /**
     * Is the drawer at the gravity open
     *
     * @param gravity the drawer gravity
     * @return true if it is open
     */
    boolean isDrawerOpen(int gravity);

    /**
     * Menu item selected
     *
     * @param menuItem the menu item
     * @return true if handled
     */
    boolean onMenuItemSelected(MenuItem menuItem);

    /**
     * On configuration changed
     *
     * @param newConfig the new configuration
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * On close
     */
    interface OnCloseListener {
        /**
         * On drawer closed
         */
        void onClose();
    }

    /**
     * Replace a fragment
     *
     * @param replaceInfo the replace info
     */
    void replaceFragment(ReplaceInfo replaceInfo);
}
