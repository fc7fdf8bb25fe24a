/*
 * Lists the sub-venues of a Venue using a VenueAdapter. Any other object gets an empty loader
 * rather than null.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

public class SubVenuesSection extends LinearAdapterSection {

    public SubVenuesSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        VenueAdapter adapter = new VenueAdapter(this.getActivity());
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.dataObject instanceof Venue) {
            Venue venue = (Venue) this.dataObject;
            // The activity is passed as the context for the sub-venue query.
            return venue.subvenuesCursorLoader(this.getActivity());
        }
        return SqlCursorLoader.createEmpty(this.context);
    }
}
