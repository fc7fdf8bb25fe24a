/*
 * Feeds a FragmentPagerAdapter from a list of Nav entries: count, titles and fragments all come
 * from that list, and setNavs replaces it and notifies the pager. setPrimaryItem records the
 * fragment the pager reports as primary, and getCurrentFragment returns it; it stays null until
 * the pager first calls setPrimaryItem.
 */
package com.selbero.azimov.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter for a list of tabs
 */
public class GenericTabsAdapter extends FragmentPagerAdapter {

    private List<Nav> navs = new ArrayList<>();

    private Fragment currentFragment = null;

    public GenericTabsAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public int getCount() {
        return navs.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        Nav m = navs.get(position);
        // A null entry gives an empty title instead of failing.
        return m != null ? m.getTitle() : "";
    }

    @Override
    public Fragment getItem(int position) {
        Nav m = navs.get(position);
        return m != null ? m.createFragment() : null;
    }

    public Nav getNav(int position) {
        return navs.get(position);
    }

    public void setNavs(List<Nav> navs) {
        if (navs != null) {
            // The caller's list is held by reference, so a later null argument clears that same
            // list in place.
            this.navs = navs;
        } else {
            this.navs.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // remember the latest fragment
        Fragment fragment = (Fragment) object;

        if (fragment != currentFragment) {
            currentFragment = fragment;
        }
    }

    public Fragment getCurrentFragment() { return currentFragment; }
}
