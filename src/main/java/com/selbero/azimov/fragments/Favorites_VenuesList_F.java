/*
 * Lists favorite venues through one VenueAdapter fed by the base class loader, whose id is the
 * class hash and whose cursor comes from createListLoader; favorite changes on the bus reload it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * List of favorite venues
 */
public class Favorites_VenuesList_F extends Favorites_List_F {

    @Override
    public void setupContent() {
        super.setupContent();
        prepareAdapters();
        adapter = new VenueAdapter(this, null);
        mergeAdapter.addAdapter(adapter);
        setListShown(false);
        // The base restartLoader restarts that single loader and forces a load right away.
        restartLoader();
    }

    @Override
    protected SqlCursorLoader createListLoader() {
        final Bundle args = getArguments();
        // Needs arguments to be set; the "type" array narrows which favorite venues the loader
        // returns.
        final String[] types = args.getStringArray("type");
        final String projection = VenueFavorites.getColumnNames();
        return VenueFavorites.getFavoritesLoader(getActivity(), projection, types);
    }

    @Subscribe
    public void onStatusChange(FavoriteChange noteChange) {
        reloadData();
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }
}
