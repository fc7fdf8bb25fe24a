/*
 * Lists the parent objects of the shown item as rows in a details section. createAdapter picks an
 * adapter by the object's class: index rows with subtitles, venue rows, or event rows for any
 * other class, where tapping a row opens that event. onCreateLoader asks Index, Event and Venue
 * objects for their parent loader and gives any other object an empty loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.SqlCursorLoader;

public class ParentObjSection extends LinearAdapterSection {

    public ParentObjSection(Cursor onlyData, DetailsView context, DataObject dataObject) {
        super(onlyData, context, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        RowAdapter adapter = null;
        FragmentActivity activity = getActivity();


        // Without an activity no adapter is built and null is returned.
        if (activity != null) {

            if (dataObject instanceof Index) {
                adapter = new IndexWithSubtitlesAdapter(activity, "");
            } else if (dataObject instanceof Venue) {
                adapter = new VenueAdapter(activity);
            } else {
                // Event rows are the fallback for every class other than Index and Venue, Event
                // included.
                adapter = EventAdapter.create(activity, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The serial is read from the tapped row view, and a new Event built from
                        // it is opened in navigation.
                        long serial = EventAdapter.getEventSerial(v);
                        Event evt = new Event(serial);
                        evt.openInNavigation();
                    }
                }, "");
            }
            adapter.enableDetailsStyle();
        }

        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if ((dataObject instanceof Index)
                || (dataObject instanceof Event)
                || (dataObject instanceof Venue)) {
            return dataObject.createParentLoader(context);
        } else {
            return SqlCursorLoader.createEmpty(getContext());
        }
    }

}
