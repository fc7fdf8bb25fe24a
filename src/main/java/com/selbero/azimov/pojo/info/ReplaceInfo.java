/*
 * Describes a fragment to put in place, with its placement, a ready flag, a retained flag and,
 * when built from a Nav, that Nav. One constructor takes a fragment and placement directly. The
 * other asks the Nav to create the fragment and passes the Nav's Android Uri to it as the
 * "navigation" argument. For an AzimovFragment, the placement is read from the fragment itself.
 * Both flags start true; release clears retained.
 */
package com.selbero.azimov.pojo.info;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

public class ReplaceInfo implements FragmentInfo<Fragment> {

    private FragmentPlacement placement = FragmentPlacement.INDEPENDENT;
    protected Fragment fragment;
    private boolean ready = true;
    private boolean retained = true;
    /**
     * Set only by the Nav constructor; it stays null when the object is built from a fragment.
     */
    private Nav nav;

    public ReplaceInfo(Fragment fragment, FragmentPlacement fragmentPlacement) {
        // An explicit placement is applied only to fragments that are not AzimovFragment;
        // otherwise placement keeps its INDEPENDENT default.
        if (fragmentPlacement != null && !(fragment instanceof AzimovFragment)) {
            this.placement = fragmentPlacement;
        }
        this.fragment = fragment;
    }

    public void setIgnored(boolean ignored) {

    }

    public void markReady() {
        this.ready = true;
    }

    public FragmentPlacement getPlacement() {
        return placement;
    }

    public Nav getNav() {
        return nav;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isRetained() {
        return retained;
    }

    public void release() {
        retained = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * An AzimovFragment supplies its own placement, which replaces the current value.
     */
    private void setFragment(Fragment fragment) {
        this.fragment = fragment;
        if (this.fragment instanceof AzimovFragment) {
            this.placement = ((AzimovFragment) this.fragment).getPlacement();
        }
    }

    public ReplaceInfo(Nav nav) {

        if (nav.isDontTrackScreen()) {
            setIgnored(false);
        }

        setFragment(nav.createFragment());
        Bundle bundle = new Bundle();
        bundle.putParcelable("navigation", nav.toAndroidUri());
        // When createFragment returns null, the bundle goes unused and only an info line is
        // logged; the object is still built, with a null fragment.
        if (fragment != null) {
            fragment.setArguments(bundle);
        } else {
            Log.info("ReplaceInfo", "No Fragment Found For Path");
        }

        this.nav = nav;
    }
}
