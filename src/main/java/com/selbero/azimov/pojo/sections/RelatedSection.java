/*
 * Lists the child items of the shown object: event rows for an event and venue rows for a venue.
 * Tapping an event row reads that row's serial and passes it to EventObj.replaceInfoForEvent.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Venue;

public class RelatedSection extends LinearAdapterSection {

    public RelatedSection(Cursor onlyData, DetailsView context, DataObject dataObject) {
        super(onlyData, context, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        RowAdapter adapter = null;

        FragmentActivity activity = getActivity();
        // Without an activity, or for objects that are neither Event nor Venue, no adapter is
        // built and null is returned.
        if (activity != null) {
            if ((dataObject instanceof Event)) {
                EventAdapter eventAdapter = EventAdapter.create(activity, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        long serial = EventAdapter.getEventSerial(v);
                        EventObj.replaceInfoForEvent(serial);
                    }
                }, "");
                adapter = eventAdapter;
                // Event rows here show their dates in compact form.
                eventAdapter.setCompactDate(true);
            } else if (dataObject instanceof Venue) {
                adapter = new VenueAdapter(activity);
            }
        }

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader comes from the object's child loader for every type, so objects that get no
        // adapter still get a loader.
        return dataObject.createChildLoader(context);
    }
}
