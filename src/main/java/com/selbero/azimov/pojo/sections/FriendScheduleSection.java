/*
 * Lists the events a friend has favorited, grouped by time, on an attendee's details screen. The
 * loader asks ShareMyScheduleStore for the attendee's favorite events. Tapping a row opens that
 * event. The section is attached only when schedule sharing is enabled and the attendee is a
 * friend; otherwise an empty message view is available.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.view.AzimovTextView;

/**
 * Details screen section that displays friends schedule.
 *
 */
public class FriendScheduleSection extends LinearAdapterSection {

    public FriendScheduleSection(Cursor cursor, DetailsView fragment, DataObject data) {
        super(cursor, fragment, data);
    }

    /**
     * Casts dataObject, so the section must be given an Attendee.
     */
    private Attendee attendee() {
        return (Attendee) dataObject;
    }

    @Override
    protected View createEmptyView() {
        // The empty view pads by 5 pixels on each side and shows the configured empty message.
        final TextView tv = new AzimovTextView(context);
        tv.setPadding(5, 5, 5, 5);
        tv.setText(SEMANTICS.friendScheduleEmptyMessage());
        return tv;
    }

    @Override
    protected RowAdapter createAdapter() {
        // Returns no adapter without an activity; otherwise rows are grouped by time.
        final FragmentActivity activity = getActivity();
        EventAdapter result = null;
        if (activity != null) {
            result = new EventAdapter(activity, null, openEventListener, "");
            result.setGroupByTime(true);
        }
        return result;
    }

    private View.OnClickListener openEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The event serial is read from the tapped row view, and a new Event with that serial
            // is opened.
            long serial = EventAdapter.getEventSerial(view);
            new Event(serial).openInNavigation();
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; the load depends only on the attendee.
        return ShareMyScheduleStore.getInstance().loadFavoriteEvents(attendee());
    }

    @Override
    public DetailsSection.Status getStatus() {
        // Both the share source and the friend check must pass before the parent's status is used.
        if (Product.getInstance().getShareScheduleSource().isEnabled()) {
            if(ShareMyScheduleStore.getInstance().isFriend(attendee())){
                return super.getStatus();
            }
        }
        return DetailsSection.Status.NOT_ATTACHED;
    }

    @Override
    public boolean isLoaded() {
        // Always reports not loaded.
        return false;
    }
}
