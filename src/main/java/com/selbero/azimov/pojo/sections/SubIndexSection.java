/*
 * Lists child types for an Index, or event types for a Venue, using an IndexWithSubtitlesAdapter
 * in details style. The loader choice follows the object's runtime class; other objects get a null
 * loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;

public class SubIndexSection extends LinearAdapterSection {

    public SubIndexSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        IndexWithSubtitlesAdapter adapter = new IndexWithSubtitlesAdapter(this.getActivity(), "");
        adapter.enableDetailsStyle();
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.dataObject instanceof Index) {
            Index index = (Index)this.dataObject;
            // An Index supplies its child types; the context is passed for the query.
            return index.getChildTypes(this.getContext());
        } else if (this.dataObject instanceof Venue) {
            Venue venue = (Venue) this.dataObject;
            // A Venue supplies its event types rather than child types.
            return venue.eventTypesLoader(getContext());
        }
        return null;
    }
}
