/*
 * Lists an event's tickets through a TicketAdapter that also receives the details object. Objects
 * that are not events get a null loader, so nothing is queried.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.TicketAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

public class TicketsSection extends LinearAdapterSection {

    public TicketsSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        return new TicketAdapter(this.getActivity(), this.dataObject);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (this.isType(DetailsType.EVENT) == false) {
            // Non-event objects return no loader before the cast below could fail.
            return null;
        }

        return ((Event)this.dataObject).getTicketsLoader(this.getContext());
    }
}
