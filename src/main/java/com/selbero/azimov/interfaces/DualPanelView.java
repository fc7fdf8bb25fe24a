package com.selbero.azimov.interfaces;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.enums.Side;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * The view for dual display
 */

public interface DualPanelView {

    /**
     * Shows a nav
     *
     * @param nav             the nav
     * @param fragmentMessage the fragment message
     */
    void showNav(Nav nav, String fragmentMessage);

    /**
     * Whether the left panel is at the top
     *
     * @return true if top
     */
    boolean isSplit();

    /**
     * Set title resource
     *
     * @param resTitle the resource id
     */
    void setTitleRes(int resTitle);

    /**
     * Set the title
     *
     * @param title the title
     */
    void setTitle(CharSequence title);

    /**
     * Set subtitle
     *
     * @param subtitle the subtitle
     */
    void setSubtitle(String subtitle);

    /**
     * Set the back action
     *
     * @param visible visible
     */
    void setBackVisible(boolean visible);

    /**
     * Get the activity
     *
     * @return the activity
     */
    FragmentActivity getHostActivity();

    /**
     * Get the replace info
     *
     * @return the replace info
     */
    ReplaceInfo getReplaceInfo();

    /**
     * Is tablet
     *
     * @return is tablet
     */
    boolean isTablet();

    /**
     * Loading is hidden
     */
    void hideLoading();

    /**
     * Loading is loading
     */
    void showLoading();

    /**
     * Refresh the views
     */
    void refresh();

    /**
     * Make dual panel - allow views to have full width
     *
     * @param dualPanel the dual panel mode
     */
    void setDualPanel(boolean dualPanel);


    /**
     * Get the activity
     *
     * @return the activity
     */
    Activity getActivity();

    /**
     * Get the support fragment manager
     *
     * @return the support fragment manager
     */
    FragmentManager getSupportFragmentManager();

    /**
     * Get a fragment, by side
     *
     * @param side the side
     * @return the fragment or null if not this view
     */
    Fragment getFragment(Side side);


    /**
     * Get the progress reporter
     *
     * @return reporter
     */
    DatabaseProgressObserver getProgressObserver();
}
