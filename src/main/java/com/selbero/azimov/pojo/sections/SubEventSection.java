/*
 * Lists the child events of an Event with compact dates, using an adapter built by Product.
 * Tapping a row reads the event serial from the clicked view and replaces the details screen with
 * that event. Objects that are not events get a null loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;

public class SubEventSection extends LinearAdapterSection {

    public SubEventSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        // The row click handler gets the serial from the tapped view, so no position lookup in the
        // cursor is needed.
        EventAdapter adapter = Product.getInstance().createEventAdapter(this.getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventObj.replaceInfoForEvent(EventAdapter.getEventSerial(v));
            }
        }, "");

        adapter.setCompactDate(true);
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.dataObject instanceof Event) {
            return ((Event)this.dataObject).getChildrenLoader(this.getActivity());
        }
        // Non-event objects get no loader at all, not an empty one.
        return null;
    }
}
