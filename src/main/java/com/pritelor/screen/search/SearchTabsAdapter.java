/*
 * Pager adapter for the search tabs, with one page per Nav held in navs. SearchTabsController
 * fills it through setNavs, and ViewPager calls getItem and instantiateItem to build the pages.
 * instantiateItem records each page's fragment tag so that getSearchResultsFragment can later
 * fetch the live fragment from the FragmentManager. The first startUpdate pass tells the
 * AdapterListener, once, that the tabs are ready.
 */
package com.pritelor.screen.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritelor.screen.search.results.SearchResultsFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles main search
 */
public class SearchTabsAdapter extends FragmentPagerAdapter
{
    /**
     * Holds the list passed to setNavs itself, not a copy, and positions index straight into it.
     */
    private List<Nav> navs = new ArrayList<>();
    /**
     * Maps each page position to its fragment tag; filled in instantiateItem and empty for a page
     * that has not been instantiated yet.
     */
    private SparseArray<String> tagsByPosition = new SparseArray<>();
    private final FragmentManager fragmentManager;
    /**
     * Set on the first startUpdate, so onTabsReady fires at most once per adapter.
     */
    private boolean listenerNotified = false;

    private AdapterListener adapterListener;

    public SearchTabsAdapter(FragmentManager fm)
    {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public int getCount()
    {
        return navs.size();
    }

    @Override
    public CharSequence getPageTitle(final int position)
    {
        final Nav nav = getNav(position);
        return nav != null ? nav.getDisplayTitle() : "";
    }

    @Override
    public Fragment getItem(int position)
    {
        final Fragment out;
        final Nav nav = getNav(position);
        if (nav != null)
        {
            final Fragment fragment = nav.createFragment();
            // Only SearchResultsFragment pages are used; any other fragment the Nav creates, or a
            // position outside navs, gives null.
            out = fragment instanceof SearchResultsFragment ? fragment : null;
        }
        else
        {
            out = null;
        }
        return out;
    }

    public SearchResultsFragment getSearchResultsFragment(final int position)
    {
        final String tag = tagsByPosition.get(position);
        if (Util.isNotEmpty(tag))
        {
            final Fragment out = fragmentManager.findFragmentByTag(tag);
            if (out != null && out instanceof SearchResultsFragment)
            {
                final SearchResultsFragment fragment = (SearchResultsFragment) out;
                // Marks the tab as fed by the tabs screen, so its setupContent skips the query
                // stored in its own Nav.
                fragment.setQueryProvided(true);
                return fragment;
            }
        }
        return null;
    }

    public Nav getNav(final int position)
    {
        Nav result = null;
        if (position >= 0 && position < navs.size())
        {
            result = navs.get(position);
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The superclass can hand back a fragment it already holds under a tag, so the tag is
        // recorded on every call and not only on creation.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment != null)
        {
            tagsByPosition.put(position, fragment.getTag());
        }
        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container)
    {
        super.startUpdate(container);

        if (!listenerNotified)
        {
            listenerNotified = true;
            if (adapterListener != null)
            {
                adapterListener.onTabsReady();
            }
        }
    }

    public void setNavs(final List<Nav> navs)
    {
        // A null list empties the current one, so getCount drops to zero.
        if (navs != null)
        {
            this.navs = navs;
        }
        else
        {
            this.navs.clear();
        }

        // notify changes
        notifyDataSetChanged();
    }

    public void setAdapterListener(final AdapterListener listener)
    {
        this.adapterListener = listener;
    }

    public interface AdapterListener
    {
        /**
         * Called when the tabs are ready to be loaded
         */
        void onTabsReady();
    }
}
