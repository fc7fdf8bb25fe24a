/*
 * Builds the search results fragment for a nav entry by asking the current product's factory, then
 * attaches the nav's values to the fragment as its arguments bundle.
 */
package com.pritelor.screen.search.results;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.Product;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Implementation of {@link com.selbero.azimov.pojo.Nav.FragmentCreator} which delegates to the
 * product's {@link SearchResultsFragmentFactory}.
 */
public class SearchResultsFragmentCreator implements Nav.FragmentCreator {
    @Override
    public Fragment create(Nav nav) {
        // get the fragment
        SearchResultsFragment fragment = Product.getInstance()
                .getSearchResultsFragmentFactory()
                .create(nav);
        // A null result, or one that is not a Fragment, falls through and the method returns null.
        if (fragment != null && fragment instanceof Fragment) {
            Bundle args = new Bundle();
            NavUtil.toBundle(nav, args);
            ((Fragment) fragment).setArguments(args);
            return (Fragment) fragment;
        }

        return null;
    }
}
