/*
 * Lists map regions inside a dialog. When restoreState runs, it wraps a MapRegionAdapter in a
 * merge adapter, titles the dialog and starts loader 0. That loader's cursor, from
 * MapRegion.createMapRegionLoader, feeds the adapter. A click passed to the adapter dismisses the
 * dialog, and a loader reset detaches the cursor.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.adapter.MapRegionAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.MapRegion;

public class MapRegionsList_F extends AzimovListDialog_F implements
        LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setPadding takes raw pixels, so this 10-pixel inset on each side is not scaled by screen
        // density.
        getListView().setPadding(10, 10, 10, 10);
    }

    private MapRegionAdapter regionAdapter;

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        final MergeAdapter adapter = new MergeAdapter();

        getDialog().setTitle(SEMANTICS.mapsFloorplansList());

        // The adapter starts with a null cursor, and rows appear only once onLoadFinished hands it
        // the loaded cursor.
        regionAdapter = new MapRegionAdapter(getActivity(),
                null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // close the dialog
                getDialog().dismiss();
            }
        });

        adapter.addAdapter(regionAdapter);
        setAdapter(adapter);
        // initLoader reuses an existing loader with id 0 and redelivers its data; otherwise it
        // calls onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                return MapRegion.createMapRegionLoader(getActivity());

            // Only id 0 is started by this class, so null is returned only for ids this class
            // never requests.
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        regionAdapter.changeCursor(cursor);
        // The content is shown even when the cursor is empty or null.
        setContentShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        RowAdapter adapter = regionAdapter;
        // regionAdapter is assigned only in restoreState, and this guard keeps a reset from
        // touching it before then.
        if (null != adapter) {
            adapter.changeCursor(null);
        }

    }

}
