/*
 * Map section that shows the sub-venues of a venue. bindVenues defers to the loader, and
 * onCreateLoader asks the venue for its sub-venues, or hides the view and returns an empty loader
 * when the object cannot be converted to a venue. onLoadFinished turns column 0 of each row into a
 * Venue, skipping -1, then hides the view when none remain or shows it and rebuilds the map from
 * the new list.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class SubVenuesMeridianMapSection extends MeridianMapSection {

    public SubVenuesMeridianMapSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    @Override
    protected void bindVenues() {
        // Venues come from the loader rather than being bound directly, so binding means starting
        // a reload.
        this.restartLoader();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(getContext());

        Venue venue = DataObjectUtil.toVenue(this.dataObject);

        if (venue != null) {
            loader = venue.subvenuesCursorLoader(getContext());
        } else {
            // Hides the section at once when there is no venue, since the empty loader will return
            // no rows.
            if (this.view != null) {
                this.view.setVisibility(View.GONE);
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Venue> venues = new ArrayList<>();

        if ((cursor != null) && (cursor.getCount() > 0)) {
            // Rewinds first, because the cursor position may already have moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long serial = cursor.getLong(0);

                // Rows with serial -1 are skipped: serials 12, -1, 15 yield two venues.
                if (serial == -1) {
                    continue;
                }

                venues.add(new Venue(serial));
            }
        }

        if (this.view != null) {
            if (venues.isEmpty()) {
                this.view.setVisibility(View.GONE);
            } else {
                this.view.setVisibility(View.VISIBLE);
                // The new list replaces the inherited field before the map is rebuilt.
                this.venues = venues;
                this.createMapView();
            }
        }
    }
}
