/*
 * Provides the pages for one multi-event category, one per sort. Titles come from the
 * KEY_ARRAY_NAMES array in the arguments. Positions 0, 1 and 2 create date, distance and name
 * picker fragments, and each gets the category and its CachePidTable.SORT value.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDate_F;
import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDistance_F;
import com.selbero.azimov.fragments.MultiEventPickerCategory_F;
import com.selbero.azimov.model.baseDb.CachePidTable;

public class MultiEventCategoryPagerAdapter extends FragmentStatePagerAdapter {


    private final String[] names;
    private final int category;

    MultiEventCategoryPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);
        names = args.getStringArray("KEY_ARRAY_NAMES");
        // -1 is passed on to the pages when the arguments hold no category.
        category = args.getInt(
                "EXTRA_CATEGORY",
                -1);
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
    public Fragment getItem(int position) {
        if (names == null) {
            return null;
        }

        Fragment f = null;
        // A fresh Bundle is built on each call, so fragments never share arguments.
        final Bundle args = new Bundle();
        args.putInt(
                "EXTRA_CATEGORY",
                category);

        // Positions must match the title order that MultiEventCategorySelectedListener builds:
        // date, distance, name. Any other position returns null.
        switch (position) {
            case 0:
                f = new MultiEventPickerCategorySortByDate_F();
                args.putSerializable(
                        "EXTRA_SORT",
                        CachePidTable.SORT.DATE);
                break;
            case 1:
                f = new MultiEventPickerCategorySortByDistance_F();
                args.putSerializable(
                        "EXTRA_SORT",
                        CachePidTable.SORT.DISTANCE);
                break;
            case 2:
                f = new MultiEventPickerCategory_F();
                args.putSerializable(
                        "EXTRA_SORT",
                        CachePidTable.SORT.NAME);
                break;
            default:
                break;
        }

        if (f != null) {
            f.setArguments(args);
        }

        return f;
    }
}
