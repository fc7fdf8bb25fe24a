/*
 * Fills the shared header layout for a Meeting. The superclass builds the header first. The title
 * then gets the meeting name, and the subtitle gets the meeting location. Both use the gravity
 * passed in, and the subtitle is removed when there is no location.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.Util;

/**
 * Used to show a header for {@link com.selbero.azimov.model.Meeting} {@link DataObject}
 *
 */
public class MeetingHeaderSection extends HeaderSectionImpl {

    public MeetingHeaderSection(Cursor cursor, DetailsView dv, DataObject dataObject) {
        super(cursor, dv, dataObject);
    }

    public Meeting getMeeting() {
        return (Meeting) dataObject;
    }

    /**
     * Expects the view returned by the superclass to contain views with the ids header_name and
     * subtitle, since both are used without a null check.
     */
    @Override
    protected View setupHeader(HeaderType headerType, View container, int gravity) {
        // get base view
        container = super.setupHeader(headerType, container, gravity);

        // get the view elements
        final TextView title = (TextView) container.findViewById(R.id.header_name);
        final TextView subtitle = (TextView) container.findViewById(R.id.subtitle);

        // set title text
        final Meeting meeting = getMeeting();
        title.setText(meeting.name());
        title.setGravity(gravity);
        // The title is always made visible, even for an empty name; only the subtitle depends on
        // its data.
        title.setVisibility(View.VISIBLE);

        // set subtitle
        final String location = meeting.getLocation();
        if (Util.isNotEmpty(location)) {
            subtitle.setText(location);
            subtitle.setGravity(gravity);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE takes the empty subtitle out of the layout, so it leaves
            // no blank space under the title.
            subtitle.setVisibility(View.GONE);
        }
        return container;
    }
}
