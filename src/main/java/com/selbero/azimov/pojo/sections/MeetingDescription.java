/*
 * Shows a meeting as one padded text view. The view holds the meeting description and, when the
 * meeting has attendees, an attendees heading followed by a summary from a
 * MeetingAttendeeController keyed by the meeting serial. The data object is cast to Meeting, so
 * any other type makes getMeeting throw ClassCastException.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovTextView;

/**
 * A section to show meeting description
 *
 */
public class MeetingDescription extends DetailsSectionImpl {

    public MeetingDescription(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
    }

    public Meeting getMeeting() {
        return (Meeting) dataObject;
    }

    @Override
    protected boolean shouldApplyGrouping() {
        return true;
    }

    @Override
    protected View createSectionView(ViewGroup parent) {

        final TextView text = new AzimovTextView(parent.getContext());
        // Five dp converted to pixels, used below for all four sides of the text.
        final int padding = Util.dipToPixels(5);
        text.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.details_row_title_textColor));

        // Built on every call from the serial as a string, but only read when the meeting has
        // attendees.
        final MeetingAttendeeController controller
                = new MeetingAttendeeController(String.valueOf(dataObject.getSerial()));

        String description = getMeeting().getDescription();
        if (getMeeting().hasAttendees()) {
            // The line break goes in only when text precedes it. For example, "Kickoff" becomes
            // "Kickoff", a new line, then "Attendees:" and the summary, while an empty description
            // starts directly with "Attendees:".
            if (description.length() > 0) {
                description += "\n";
            }
            description += "Attendees:\n" + controller.getAttendeesSummary();
        }
        text.setText(description);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

}
