/*
 * Builds a ViewPager backed by an adapter that the subclass supplies, and links it to a styled tab
 * strip once the view exists. onCreateView inflates the pager layout, and onViewCreated then calls
 * setupPager, which needs both the view_pager and tabs views from that layout. The starting page
 * comes first from the arguments and then from the Nav. The strip is hidden when there is only one
 * page, and the fragment receives page change callbacks through the strip. getFragment finds the
 * fragment behind a page, either through the adapter or by tag in the child fragment manager.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Fragment that manages pager containing fragments.
 *
 */
public abstract class AbsTabsPager_F extends AzimovFragmentImpl implements ViewPager.OnPageChangeListener {
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected PagerAdapter pagerAdapter;

    protected abstract PagerAdapter createPagerAdapter();

    protected void setupPager(View v) {
        pagerAdapter = createPagerAdapter();

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        PagerStripUtil.applyStyle(tabStrip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        // The tab from the arguments is applied first, and a Nav tab of 0 or more then overrides
        // it, so arguments with 2 and a Nav with 1 end on page 1.
        if((null != getArguments()) && getArguments().containsKey("KEY_SELECTED_TAB_POSITION")){
            int selectedTab = getArguments().getInt("KEY_SELECTED_TAB_POSITION",0);
            viewPager.setCurrentItem(selectedTab);
        }


        // Setup the starting position of the tabs if we're supposed to show something
        // other than the first tab in the list.
        final Nav nav = getNav();
        if (nav != null){
            int tabPos = nav.getSelectedTab();
            if (tabPos > -1){
                viewPager.setCurrentItem(tabPos);
            }
        }

        // only show tabs if we have multiple tabs
        // (it's a cleaner alternative to two different layouts)
        if (pagerAdapter.getCount() > 1) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        // Setup the strip to span the screen width rather than wrap content
        tabStrip.setShouldExpand(true);

    }


    public Fragment getCurrentFragment(){
        return getFragment(viewPager.getCurrentItem());
    }

    public Fragment getFragment(int position){
        // A FragmentStatePagerAdapter returns the fragment for the position from instantiateItem
        // and creates it if needed. Other adapters are searched by tag, which gives null for a
        // page that was never created.
        if (pagerAdapter instanceof FragmentStatePagerAdapter){
            return (Fragment)pagerAdapter.instantiateItem(viewPager,position);
        }
        return getChildFragmentManager().findFragmentByTag(makeSwitcherTag(viewPager.getId() , position));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabstrip_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager(view);

    }

    /**
     * Builds the tag format that FragmentPagerAdapter gives its fragments, so view id 5 and
     * position 2 give "android:switcher:5:2".
     */
    public static String makeSwitcherTag(int viewId, int position){
        return "android:switcher:" + viewId + ":" + position;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageSelected(int value) {

    }
}
