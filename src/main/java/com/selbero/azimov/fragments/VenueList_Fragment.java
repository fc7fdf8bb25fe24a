/*
 * Shows a list of venues, either all of them or those of one category taken from the navigation
 * entry, in the master pane of a dual-pane layout. setupContent adds a section header, wraps a
 * VenueAdapter in the shared merge adapter, hides the list and restarts loader 0. onCreateLoader
 * answers that id with createListLoader's cursor loader, and onLoadFinished swaps the cursor into
 * the adapter and shows the list or the empty state. Tapping a row records its position, which
 * survives instance saving, and opens the venue. A tinted map item in the options menu opens the
 * map. Subclasses change the query, header, menu and how a venue opens by overriding the protected
 * hooks.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.fragments.analytics.VenueListScreenView;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * Venue list.
 *
 */
public class VenueList_Fragment extends DualPaneList_F {

    private VenueAdapter venueAdapter;

    // Properties
    private long categoryId = -1;

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.MASTER;
    }

    @Override
    public void setupContent() {
        super.setupContent();

        prepareViews();

        // Add a header
        addSectionHeader();

        // Create the venue adapter
        setupAdapter();

        // Set list state
        setListShown(false);

        // Start loader
        initLoader();

    }

    protected SqlCursorLoader createListLoader() {
        return Venue.venuesLoaderByCategory(getActivity(), categoryId);
    }

    /**
     * Builds the title from categoryId and adds it as a view to the merge adapter ahead of the
     * venue rows, because setupContent calls this before setupAdapter; a null title adds no
     * header.
     */
    protected void addSectionHeader() {
        // Add the header
        String title = null;
        if (categoryId == -1) {
            // Set the default name
            title = getString(R.string.all);
        } else {
            title = VenueCategory.getNameForSerial(getAppContext(), categoryId);
        }

        if (title != null) {
            // Add a section header
            if (CONFIG.isVenueParentCategoryShown()) {
                // Set subtitle
                String subtitle = null;
                // A parent reference of 0 means the category has no parent, so the subtitle stays
                // null and the two-line header shows only the title.
                long parent_id = VenueCategory.getParentRef("venue_category", categoryId);
                if (parent_id != 0) {
                    subtitle = VenueCategory.getNameForSerial(getAppContext(), parent_id);
                }

                mergeAdapter.addView(ViewUtil.createListHeader2Lines(getActivity(), title, subtitle));
            } else {
                mergeAdapter.addView(ViewUtil.MakeSectionHeaderItem.of(getActivity(), title).build());
            }
        }
    }


    protected void setupAdapter() {
        // Each row's tag carries its venue id as a Long; the click handler unboxes it and opens
        // only ids above zero.
        venueAdapter = new VenueAdapter(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long venue_id = (Long) v.getTag();

                if (venue_id > 0) {

                    // Converts the ListView position into one that excludes list header views; for
                    // example a row at position 3 with one header view is stored as 2.
                    selectedPosition = getListView().getPositionForView(v);
                    selectedPosition = selectedPosition - getListView().getHeaderViewsCount();

                    // Open the venue
                    openVenue(venue_id);
                }
            }
        }, null);

        // Add to adapter
        mergeAdapter.addAdapter(venueAdapter);
    }

    /**
     * restartLoader discards any existing loader 0 and calls onCreateLoader again, so the query is
     * rebuilt from current state each time this runs, not reused.
     */
    protected void initLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read the category id from the navigation
        Nav nav_entry = getNavigation();
        // categoryId is set before the superclass call because createListLoader and
        // addSectionHeader both read it. A non-numeric category string makes Long.parseLong throw
        // NumberFormatException.
        if (nav_entry != null) {
            String venueCategoryId = nav_entry.getCategory();
            if (!TextUtils.isEmpty(venueCategoryId)) {
                categoryId = Long.parseLong(venueCategoryId);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We are using menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        addMenuItems(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last tapped row position under the key "position".
        outState.putInt("position", selectedPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

    }

    protected void openMap() {
        Nav nav_data = new Nav("/map");
        ReplaceInfoUtil.handleNav(nav_data);
    }

    protected void trackScreenView() {
        // Tracking is skipped while the fragment has no navigation entry or is detached from a
        // context.
        if (getNav() != null && getContext() != null) {
            ScreenViewUtil.trackScreenView(new VenueListScreenView(getNav(), new WeakReference<>(getActivity())));
        }
    }

    private void prepareViews() {
    }

    protected void addMenuItems(Menu menu) {
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_dialog_map);

        // Define color
        Theme.applyTint(getAppContext(), icon, R.color.actionbar_icon);

        // The label comes from SEMANTICS and the icon is tinted with the action bar icon color
        // before being attached.
        MenuItem map_menu = menu.add(SEMANTICS.mapLabel())
                .setIcon(icon)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        openMap();
                        // Returning false leaves the click unconsumed, so the normal menu handling
                        // still runs after openMap.
                        return false;
                    }
                });

        // The map item is always shown as an action; the config flag only decides whether its text
        // appears next to the icon.
        if (CONFIG.actionbarShowVenueListText())
            MenuItemCompat.setShowAsAction(map_menu, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        else
            MenuItemCompat.setShowAsAction(map_menu, MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    protected void openVenue(long venue_id) {
        new Venue(venue_id).openInNavigation();
    }

    // //////////////////////
    // LOADER //
    // //////////////////////

    @Override
    public Loader<Cursor> onCreateLoader(int index, Bundle bundle) {
        // Only id 0 is used (see initLoader); any other id returns null.
        switch (index) {
            case 0:
                // Load standard venues
                return createListLoader();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The list is shown only when the fragment is resumed; otherwise the empty state is shown
        // instead.
        venueAdapter.changeCursor(data);

        // Show content
        if (isResumed()) {
            setListShown(true);
        } else {
            setEmptyStateShown(true);
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter may not exist yet; dropping the cursor stops it from reading data the loader
        // is releasing.
        if (venueAdapter != null) {
            venueAdapter.changeCursor(null);
        }
    }

}
