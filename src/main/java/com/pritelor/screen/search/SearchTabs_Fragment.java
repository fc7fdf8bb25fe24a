/*
 * Search screen with one results tab per configured Nav and a SearchView in the action bar. Text
 * from the SearchView is stored in searchText and delivered through handler message 1, which hands
 * it to the results fragment of the current page. Typing debounces it by a config delay, while
 * submit, page selection and applyQuery send it at once. onCreate builds the SearchTabsController
 * and restores the text, onCreateOptionsMenu hooks up the SearchView, and onViewCreated wires the
 * adapter, pager and tab strip before the controller fills the tabs.
 */
package com.pritelor.screen.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.screen.search.results.SearchResultsFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.List;

public class SearchTabs_Fragment extends AzimovFragmentImpl implements ViewPager.OnPageChangeListener,
        SearchView.OnQueryTextListener, SearchTabsAdapter.AdapterListener
{
    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;

    /**
     * Prefixed with the class name so the saved text does not clash with other entries in the same
     * Bundle.
     */
    private final String searchTextExtraKey = SearchTabs_Fragment.class.getName() + ".EXTRA_SEARCH_TEXT";

    protected String searchText = "";
    protected SearchView searchView;

    protected SearchTabsAdapter adapter;
    protected SearchTabsController tabsController;

    @Override
    public void onTabsReady()
    {
        // Posted so it runs after the adapter's first update has instantiated the pages and
        // recorded their tags; the first page shown then gets the same search and tracking as a
        // tab the user picks.
        viewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                // notify selection of the current tab
                SearchTabs_Fragment.this.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1)
    {

    }

    @Override
    public void onPageSelected(int i)
    {
        // get search results fragment for position
        final AzimovFragment fragment = adapter.getSearchResultsFragment(i);
        if (fragment != null)
        {
            triggerSearch();

            // track tab selection
            final Nav nav = fragment.getNav();
            if (nav != null)
            {
                ThreadManager.serialManager().execute(() -> Product.getInstance().getAnalyticsManager()
                        .trackEvent(new GenericAnalyticEvent("Search", "Search Tab Selected", nav.getDisplayTitle())));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    /**
     * Cancel search
     */
    protected void cancelSearch()
    {
        // Drops a pending, possibly delayed, search message so that only the latest request runs.
        handler.removeMessages(1);
    }

    /**
     * Search
     */
    protected void triggerSearch()
    {
        cancelSearch();
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        searchText = newText;
        // The config delay is in seconds, so 0.5 becomes 500 ms; each keystroke restarts the wait,
        // so only the text left after the last pause is searched.
        scheduleDelayedSearch((long) (CONFIG.searchAutomaticExecutionDelay() * 1000));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        searchText = query;
        triggerSearch();
        // Returning false leaves the SearchView to apply its default submit handling.
        return false;
    }

    @SuppressLint("HandlerLeak") protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The current page is read when the message is handled, so a delayed search goes to
            // whichever tab is showing when it fires.
            if (msg.what == 1)
            {
                // pass the search to the current fragment
                final SearchResultsFragment fragment = adapter.getSearchResultsFragment(viewPager.getCurrentItem());
                if (fragment != null)
                {
                    // With a minimum of 3, "ab" is sent as "", and the event, index and attendee
                    // tabs answer an empty query with an empty loader.
                    String query = searchText;

                    // queries below the minimum length are sent as empty
                    if (query == null || query.length() < CONFIG.searchMinimumCharacterLength())
                    {
                        query = "";
                    }

                    fragment.setQuery(query);
                }
            }
        }
    };

    @Override
    public boolean onBackPressed()
    {
        // get current fragment
        final AzimovFragment fragment = adapter.getSearchResultsFragment(viewPager.getCurrentItem());
        if (fragment != null)
        {
            // The current tab decides first; the default back handling runs only when no results
            // fragment is found.
            return fragment.onBackPressed();
        }
        else
        {
            return super.onBackPressed();
        }
    }

    protected void applyQuery(final String query)
    {
        if (searchView != null && Util.isNotEmpty(query))
        {
            // Runs later through post; setQuery with false does not submit, so triggerSearch sends
            // the search itself.
            searchView.post(() -> {
                // update search query in action bar
                searchView.setQuery(query, false);
                searchView.setIconified(false);
                searchView.clearFocus();

                // trigger query now
                triggerSearch();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Nav nav = getNav();
        // Without a Nav, a bare /search Nav is used, so the tabs and the query come from whatever
        // that Nav provides.
        if (nav == null)
        {
            nav = new Nav("/search");
        }

        tabsController = new SearchTabsController(nav);

        // get query
        if (savedInstanceState != null)
        {
            // Restored text wins over the Nav query, so a recreated screen keeps what the user
            // typed.
            searchText = savedInstanceState.getString(searchTextExtraKey, searchText);
        }
        else
        {
            searchText = nav.getSearchQuery();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null)
        {
            // create search view
            searchView = (SearchView) searchMenuItem.getActionView();

            if (searchView != null)
            {
                // With no searchable info, submits reach onQueryTextSubmit instead of launching a
                // search activity.
                searchView.setSearchableInfo(null);
                searchView.setOnQueryTextListener(this);

                // apply query
                if (Util.isNotEmpty(searchText))
                {
                    applyQuery(searchText);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_search_tabs, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // While paused, pending searches are dropped and the listener is detached, so text changes
        // in that time start no search.
        cancelSearch();

        if (searchView != null)
        {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (searchView != null)
        {
            // Reattaches the listener removed in onPause, and resends the saved text if there is any.
            searchView.setOnQueryTextListener(this);
            if (Util.isNotEmpty(searchText))
            {
                applyQuery(searchText);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(searchTextExtraKey, searchText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // setup views
        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_viewpager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pts_fragment_tab_strip);

        // setup adapter
        adapter = new SearchTabsAdapter(getChildFragmentManager());
        // Set before setAdapter and before the controller populates the tabs, so the first
        // startUpdate already reaches onTabsReady; populate runs last because it needs the
        // adapter, pager and strip all attached.
        adapter.setAdapterListener(this);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        PagerStripUtil.applyStyle(tabStrip);

        // populate tabs
        tabsController.populate(adapter, viewPager, tabStrip);
    }

    @Override
    public void setPlacement(FragmentPlacement placement)
    {
        super.setPlacement(placement);
        // The child fragments are the tab pages, and each AzimovFragment among them gets the same
        // placement.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (final Fragment fragment : fragments)
        {
            if (fragment instanceof AzimovFragment)
            {
                // update placement
                ((AzimovFragment) fragment).setPlacement(placement);
            }
        }
    }

    /**
     * Schedule a delayed search.
     *
     * @param delay delay in milliseconds
     */
    protected void scheduleDelayedSearch(final long delay)
    {
        cancelSearch();
        // Replaces any pending search, so these methods never leave more than one message 1
        // queued.
        handler.sendEmptyMessageDelayed(1, delay);
    }
}
