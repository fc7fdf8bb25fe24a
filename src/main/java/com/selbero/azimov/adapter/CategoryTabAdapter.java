package com.selbero.azimov.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.interfaces.CategoryColor;
import com.selbero.azimov.model.TopFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to load the tabs from the filter tags.
 */
public class CategoryTabAdapter extends PagerAdapter implements CategoryColor {
    /**
     * List of filters that will be used to load the tabs
     */
    List<TopFilter> filters = new ArrayList<TopFilter>();

    /**
     * Construct the adapter from the filters that have a serial, plus the filter with serial -1
     */
    public CategoryTabAdapter() {
        for (long serial : TopFilter.getAllSerials(true)){
            TopFilter filter = new TopFilter(serial);
            // A filter without a serial is still kept if its serial is -1.
            if(filter.hasSerial() || filter.getSerial() == -1L){
                filters.add(filter);
            }
        }
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Always true, so every page view matches every key object.
        return true;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return filters.get(position).name();
    }


    /**
     * Position must be in 0..getCount()-1, or the list lookup throws IndexOutOfBoundsException.
     */
    public long getFilterId(int position) {
        return filters.get(position).getSerial();
    }

    @Override
    public int getColor(int position) {
        return filters.get(position).getColor();
    }
}
