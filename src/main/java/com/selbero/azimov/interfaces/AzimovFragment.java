package com.selbero.azimov.interfaces;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * getActivity has the same signature as Fragment's own method, so an androidx Fragment subclass
 * satisfies it without extra code.
 */
public interface AzimovFragment {

    /**
     * Get the app context
     *
     * @return context
     */
    Context getAppContext();

    /**
     * The view pager placement
     *
     * @return the placement
     */
    FragmentPlacement getPlacement();

    /**
     * Set the placement
     *
     * @param placement the new placement
     */
    void setPlacement(FragmentPlacement placement);

    /**
     * Get the activity hosting the fragment
     *
     * @return the activity
     */
    FragmentActivity getActivity();


    /**
     * Get the title
     *
     * @return title
     */
    CharSequence getTitle();

    /**
     * Get the nav that can be displayed on top
     *
     * @return nav
     */
    Nav getNav();

    /**
     * on back press
     *
     * @return true if is should be processed only be this fragment
     */
    boolean onBackPressed();

    /**
     * Provides an initial fragment to be attached as a child fragment
     *
     * @return the initial fragment
     */
    @Deprecated
    Fragment getInitialFragment();

}
