/*
 * Contract a schedule screen fulfils so that other code can reach its paging and tab widgets,
 * title view, loader manager and host activity, ask whether text is uppercase, and request a
 * refresh.
 */
package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.view.FilterTabStrip;

public interface ScheduleView {

    LoaderManager getLoaderManager();

    void refresh();

    TextView getTitleView();

    boolean isUppercase();

    ViewPager getViewPager();

    TabLayout getTabLayout();

    FilterTabStrip getFilterTabStrip();

    Activity getActivity();
}
