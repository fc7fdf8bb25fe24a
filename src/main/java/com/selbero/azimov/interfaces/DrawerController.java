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
     * Lock the drawer
     */
    void lockDrawer();

    /**
     * Unlock the drawer
     */
    void unlockDrawer();

    /**
     * Select item from id
     *
     * @param id the item id
     * @return true if it was handled
     */
    boolean selectItem(int id);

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
