/*
 * Builds the search screen from child fragments: a Search_Bar_F in the top frame and, below it,
 * either a tabbed pager of top filters or a single Search_List_F, chosen by
 * CONFIG.enableSearchTopfilters(). The bar is created once per fragment instance in onCreate and
 * is attached in onViewCreated only while the top frame is empty.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.TopFilter;

/**
 * Search fragment.
 */

public class Search_Activity_Fragment extends AzimovFragmentImpl {

    private Search_Bar_F searchBarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchBarFragment = Search_Bar_F.newInstance(SEMANTICS.searchPlaceholder());
        // The bar gets this fragment's own arguments, which is where its getNav looks for the
        // "navigation" uri.
        searchBarFragment.setArguments(getArguments());
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the children from being added twice when the view is recreated while the bar is
        // still attached, or when the child fragment manager has restored them.
        if (getChildFragmentManager().findFragmentById(R.id.frame_top) == null) {

            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.frame_top, searchBarFragment);

            if (CONFIG.enableSearchTopfilters()) {
                Fragment pages = new TopFiltersPager_F();
                Bundle args = new Bundle();
                // The pager adapter reads the titles back from this key, and the tab count equals
                // the number of names.
                args.putStringArray("KEY_ARRAY_NAMES", TopFilter.getNames(true));
                pages.setArguments(args);

                t.add(R.id.frame_layout, pages);
            } else {
                t.add(R.id.frame_layout, new Search_List_F());
            }

            t.commit();
        }
    }

    /**
     * Pages are created through the pager's own child fragment manager, so they belong to the
     * pager, not to the search fragment.
     */
    public static class TopFiltersPager_F extends AbsTabsPager_F {

        @Override
        protected PagerAdapter createPagerAdapter() {
            return new TopFiltersPagerAdapter(getChildFragmentManager(), getArguments());
        }

        class TopFiltersPagerAdapter extends FragmentPagerAdapter {
            private String[] names;

            TopFiltersPagerAdapter(FragmentManager fm, Bundle args) {
                super(fm);
                this.names = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return names[position];
            }

            @Override
            public Fragment getItem(int pos) {
                // Position 0 maps to filter id -1 and every other position keeps its index: page 0
                // gives -1, page 2 gives 2.
                long filterId = pos == 0 ? -1 : pos;
                return Search_List_F.newInstance(filterId);
            }
        }
    }

    // hide menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
}
