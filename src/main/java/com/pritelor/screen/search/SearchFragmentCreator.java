/*
 * Builds the search screen fragment for a Nav. A config flag picks either the legacy search
 * fragment or SearchTabs_Fragment, and in both cases the Nav is written into the fragment's
 * argument bundle.
 */
package com.pritelor.screen.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

public class SearchFragmentCreator implements Nav.FragmentCreator
{
    @Override
    public Fragment create(Nav nav)
    {
        Fragment fragment;
        if (CONFIG.searchLegacyEnabled())
        {
            fragment = new Search_Activity_Fragment();
        }
        else
        {
            fragment = new SearchTabs_Fragment();
        }

        final Bundle args = new Bundle();
        NavUtil.toBundle(nav, args);
        fragment.setArguments(args);
        return fragment;
    }

}
