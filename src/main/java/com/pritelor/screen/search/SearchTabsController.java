/*
 * Turns a Nav's search tabs JSON array into the Nav list for the search pager. populate parses
 * each entry's url, optional title and selected flag. It drops entries whose path is not
 * /search_results, that nest tabs, that lack a display title or that the results factory cannot
 * build. It then hands the remaining Navs to the adapter and selects the flagged tab.
 */
package com.pritelor.screen.search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTabsController
{
    private static final String TAG = "SearchTabsController";

    private JSONArray tabsConfig;

    public SearchTabsController(final Nav nav)
    {
        tabsConfig = nav.getSearchTabs();
    }

    public void populate(SearchTabsAdapter adapter, ViewPager viewPager, PagerSlidingTabStrip tabStrip)
    {
        final List<Nav> navs = new ArrayList<>();
        int selectedPosition = 0;
        for (int i = 0; i < tabsConfig.length(); i++)
        {
            try
            {
                // A JSONException, such as one from a missing url, skips only this entry, and the
                // loop goes on.
                final JSONObject json = tabsConfig.getJSONObject(i);
                final String url = json.getString("url");
                // optString with a null fallback means a missing title leaves the Nav's own title
                // in place.
                final String title = json.optString("title", null);
                final boolean selected = json.optBoolean("selected");

                // create nav with URL
                final Nav nav = new Nav(Uri.parse(url));

                // ensure path is "/search_results"
                if (!"/search_results".equals(nav.getPath()))
                {
                    Log.verbose(TAG, "Only /search_results are allowed as tabs within search.");
                }
                // ensure nav doesn't have tabs
                else if (nav.hasSearchTabs() || nav.hasTabs())
                {
                    Log.verbose(TAG,
                            "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                }
                // valid nav
                else
                {
                    // apply title if necessary
                    if (title != null)
                    {
                        nav.setTitle(title);
                    }

                    // add to adapter
                    if (Util.isNotEmpty(nav.getDisplayTitle())
                            && Product.getInstance().getSearchResultsFragmentFactory().create(nav) != null)
                    {
                        // A null from the factory, such as an attendee tab when AttendeeApi says
                        // the list cannot be viewed, keeps the tab out entirely.
                        navs.add(nav);
                        if (selected)
                        {
                            // The index counts into the filtered list: if entry 0 is invalid,
                            // entry 1 is valid and entry 2 is valid and selected, the result is 1.
                            // If several entries are flagged the last one wins, and if none is
                            // flagged it stays 0.
                            selectedPosition = navs.size() - 1;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                Log.verbose(TAG, "Invalid Json for tab: " + tabsConfig.optString(i));
            }
        }

        // update adapter
        adapter.setNavs(navs);
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(selectedPosition);
    }
}
