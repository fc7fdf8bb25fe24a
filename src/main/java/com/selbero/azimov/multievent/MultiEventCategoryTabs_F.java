/*
 * Builds a tabbed pager for a multi-event category from this fragment's own arguments, and
 * forwards permission results to the child pages.
 */
package com.selbero.azimov.multievent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.fragments.AbsTabsPager_F;

public class MultiEventCategoryTabs_F extends AbsTabsPager_F {

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new MultiEventCategoryPagerAdapter(
                getChildFragmentManager(),
                getArguments());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String[] names = getArguments().getStringArray("KEY_ARRAY_NAMES");
        if (names == null) {
            return;
        }

        // Loops once per name, matching the adapter's page count. Pages for which getFragment
        // returns null are skipped.
        for (int i = 0; i < names.length; i++) {
            Fragment f = getFragment(i);

            if (f != null) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
