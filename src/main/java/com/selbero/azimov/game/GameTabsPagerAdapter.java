/*
 * Feeds a view pager with one fragment per game tab, but only while the user has a sync account.
 * Logged out, it reports a single page, and that page is the login intro.
 */
package com.selbero.azimov.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

public class GameTabsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GameTab> tabs;

    /**
     * The list must not be null, because getCount calls size on it whenever the user is logged in.
     */
    public GameTabsPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().hasSyncAccount();
    }

    @Override
    public int getCount() {
        // Logged out, the count is 1 whatever the tabs hold, and getItem then returns the login
        // page for it.
        if (!isLoggedIn()) {
            return 1;
        }
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!isLoggedIn() || tabs.isEmpty()) {
            return "";
        }
        return tabs.get(position).getLabel();
    }

    @Override
    public Fragment getItem(int position) {
        // Also covers a logged-in user with no tabs, so no index into an empty list occurs here.
        if (!isLoggedIn() || tabs.isEmpty()) {
            return new GameIntroLogin_F();
        }
        return tabs.get(position).createFragment();
    }

    public void setTabs(
            ArrayList<GameTab> tabs) {
        this.tabs = tabs;
        // Makes the pager ask again for count, titles and fragments with the new list.
        notifyDataSetChanged();
    }
}
