package com.pritelor.multievent.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritelor.multievent.MEGComponent;

import java.util.List;

/**
 * Pages the tab list. Each position maps to one EventListTab, and its title becomes the tab label.
 * getItem builds a fresh list fragment from the component and stores the tab's type under the
 * list_type key, which DefaultEventListPresenterFactory reads to choose the presenter.
 */
class MEGFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<EventListTab> tabs;
    private final MEGComponent component;

    MEGFragmentPagerAdapter(MEGComponent component, FragmentManager fm, List<EventListTab> tabs) {
        super(fm);
        this.component = component;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when the fragment for that page is not already
        // in the manager.
        Bundle args = new Bundle();
        args.putString("list_type", this.tabs.get(position).getType());
        Fragment fragment = this.component.createEventListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
