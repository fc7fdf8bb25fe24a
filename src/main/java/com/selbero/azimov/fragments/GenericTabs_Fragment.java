/*
 * Hosts tabs in a ViewPager linked to a sliding tab strip. The tab contents come from a
 * GenericTabsController, built from this fragment's nav in onCreate and filled into the adapter in
 * onViewCreated, so the controller always exists before the view. The adapter uses the child
 * fragment manager, so tab fragments are children: this fragment forwards placement and back
 * presses to them. Selecting a page records an analytics screen view for that tab's nav.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.GenericAnalyticScreen;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.GenericTabsAdapter;
import com.selbero.azimov.controllers.GenericTabsController;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

/**
 * Show generic tabs
 *
 */
public class GenericTabs_Fragment extends AzimovFragmentImpl implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private GenericTabsController tabsController;
    private GenericTabsAdapter tabsAdapter;

    @Override
    public void setPlacement(FragmentPlacement placement) {
        // Only fragments present in the child manager at call time receive the new placement.
        super.setPlacement(placement);

        // propagate to child fragments
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                if (child instanceof AzimovFragment) {
                    ((AzimovFragment) child).setPlacement(placement);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Track the selected tab's screen
     */
    @Override
    public void onPageSelected(int position) {
        // Tabs without a nav record no screen view.
        final Nav nav = tabsAdapter.getNav(position);
        if (nav != null) {
            // Tracking runs on the serial executor, so screen views are recorded in selection
            // order without doing the work in this callback.
            ThreadManager.serialManager().execute(new Runnable() {
                @Override
                public void run() {
                    Product.getInstance()
                            .getAnalyticsManager()
                            .trackScreen(new GenericAnalyticScreen(nav.getScreenName()));
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // instanceof is false for null, so a missing current fragment falls back to super; a
        // child's answer is returned as is, even false, without consulting super.
        Fragment currentFragment = tabsAdapter.getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof AzimovFragment) {
            return ((AzimovFragment) currentFragment).onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup the contents
        setHasOptionsMenu(true);

        // tabs controller
        tabsController = new GenericTabsController(getNav());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generic_tabs, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pts_fragment_tab_strip);

        // create tabs adapter
        tabsAdapter = new GenericTabsAdapter(getChildFragmentManager());

        // adapter / listener to view pager
        viewPager.setAdapter(tabsAdapter);
        viewPager.addOnPageChangeListener(this);

        // link with sliding strip
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        // style it
        PagerStripUtil.applyStyle(tabStrip);

        // populate tabs
        tabsController.populateTabs(tabsAdapter, viewPager, tabStrip);
    }
}
