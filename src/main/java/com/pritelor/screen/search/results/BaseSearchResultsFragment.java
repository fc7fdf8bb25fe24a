/*
 * Shared base for the search result tabs, built on AbsSearchList_F. setupContent builds the empty
 * view from the subclass's texts and image and installs the subclass adapter in the list. Unless
 * the tabs screen has already claimed the query, it then searches with the query in the fragment's
 * own Nav. setQuery carries later text into the superclass search through onSearchTextChanged.
 * Subclasses supply the adapter, the empty-state content, the loaders and the tracking calls.
 */
package com.pritelor.screen.search.results;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.screen.search.results.analytics.SearchTrackEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.fragments.AbsSearchList_F;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public abstract class BaseSearchResultsFragment extends AbsSearchList_F implements SearchResultsFragment
{
    /**
     * The last query passed on; onResultSelected and trackSearch read it for analytics.
     */
    protected String query;
    /**
     * Set to true by SearchTabsAdapter when the tabs screen looks this fragment up, which makes
     * setupContent skip the Nav query.
     */
    protected boolean queryProvided = false;

    @Override
    protected void setupContent()
    {
        // getView is null until onCreateView has returned a view, and then nothing is built.
        if (getView() == null)
        {
            return;
        }

        // setup empty view
        final EmptyView emptyView = (EmptyView) getView().findViewById(android.R.id.empty);
        final EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        // The title comes from getEmptySubtitle and the subtitle from getEmptyTitle, and
        // subclasses return their texts crossed to match.
        builder.setTitle(getEmptySubtitle());
        builder.setSubtitle(getEmptyTitle());
        builder.setIcon(getEmptyImage());
        builder.build();
        emptyView.setState(0);

        // build adapter
        final RowAdapter adapter = createAdapter();

        // setup list
        final ListView listView = getListView();
        // A new adapter is created on every setupContent call, and subclasses keep it in a field
        // for their loader callbacks.
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(false);

        // if query wasn't provided yet
        if (!queryProvided)
        {
            // check nav for query
            final String query = getNav().getSearchQuery();
            if (Util.isNotEmpty(query))
            {
                // update query
                this.query = query;
                onSearchTextChanged(new SearchTextAvailable(query));
            }
        }
    }

    /**
     * Create row adapter for tab fragment
     *
     * @return a {@link RowAdapter} instance
     */
    protected abstract RowAdapter createAdapter();

    /**
     * Called when a result has been selected; tracks the selection
     */
    public void onResultSelected(final DataObject object)
    {
        // A null selection is not tracked; otherwise the label joins the query and the object
        // name, for example "key --> Keynote".
        if (object != null)
        {
            // track search selection
            Product.getInstance().getAnalyticsManager().trackEvent(
                    new GenericAnalyticEvent("Search", "Search_selected_result", query + " --> " + object.name()));
        }
    }

    @Override
    public void setQueryProvided(boolean provided)
    {
        queryProvided = provided;
    }

    @Override
    protected int getMinQueryLength()
    {
        // The same minimum the tabs screen applies before it passes text on.
        return CONFIG.searchMinimumCharacterLength();
    }

    public abstract Drawable getEmptyImage();

    public abstract String getEmptyTitle();

    public abstract String getEmptySubtitle();

    /**
     * Left empty, so no extra adapter is added to the merge adapter.
     */
    @Override
    protected void addResultsAdapter(MergeAdapter mergeAdapter)
    {

    }

    @Override
    public void setQuery(String query)
    {
        // Stored before notifying, so the tracking done when results load reports this text.
        this.query = query;
        onSearchTextChanged(new SearchTextAvailable(query));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.listview_with_emptyview, container, false);
    }

    /**
     * Tracks a search event
     */
    protected void trackSearch(final String searchMethod, final int resultCount)
    {
        Product.getInstance().getAppComponent(AnalyticsComponent.class).getTrackUseCase().track(new SearchTrackEvent(query,
                searchMethod, resultCount), SearchTrackEventHandler.INSTANCE);
    }
}
