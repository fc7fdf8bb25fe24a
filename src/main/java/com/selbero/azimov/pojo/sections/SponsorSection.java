/*
 * Lists the sponsors of an event or an index as detail-style rows. createAdapter builds a
 * SponsorAdapter, and onCreateLoader picks the object's sponsor loader by details type. An object
 * of another type, or a missing activity, falls back to an empty loader, so the loader callbacks
 * always receive a non-null loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.adapter.SponsorAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.util.SqlCursorLoader;

public class SponsorSection extends LinearAdapterSection {

    public SponsorSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected RowAdapter createAdapter() {
        // Stays null when no activity is attached, so callers can receive a null adapter.
        RowAdapter rowAdapter = null;
        if (this.getActivity() != null) {
            rowAdapter = new SponsorAdapter(this.getActivity());
            rowAdapter.enableDetailsStyle();
        }
        return rowAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The empty loader is the result unless a matching type below replaces it.
        SqlCursorLoader cursorLoader = SqlCursorLoader.createEmpty(getContext());
        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            // The casts rely on the details type matching the object's runtime class.
            if (this.isType(DetailsType.EVENT)) {
                cursorLoader = ((Event) this.dataObject).getSponsorsLoader(activity);
            } else if (this.isType(DetailsType.INDEX)) {
                cursorLoader = ((Index) this.dataObject).sponsorLoader(activity);
            }
        }
        return cursorLoader;
    }
}
