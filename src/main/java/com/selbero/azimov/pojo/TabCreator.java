package com.selbero.azimov.pojo;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Interface to optionally implement for adding tabs to activities with a ViewPager
 */
public interface TabCreator {

    /**
     * @return the view for the tab at the given position
     */
    View createTab(int position, ViewGroup container, PagerAdapter adapter);

}
