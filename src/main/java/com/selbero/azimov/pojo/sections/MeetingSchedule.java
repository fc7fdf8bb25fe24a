/*
 * Shows a meeting's schedule in the section_meeting_schedule layout. The day line holds the start
 * date as short month and day, and the time line holds the range that Event.formatDates builds
 * from start and end. Nothing is filled in unless both dates exist.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A section to show meeting schedule
 *
 */
public class MeetingSchedule extends DetailsSectionImpl {

    public MeetingSchedule(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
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
        // inflate the layout and set on container
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing false keeps the view detached; the parent only supplies layout params, and the
        // caller adds the returned view.
        View schedule =  inflater.inflate(R.layout.section_meeting_schedule, parent, false);

        // text views
        TextView txtDay = (TextView) schedule.findViewById(R.id.txt_day);
        TextView txtTime = (TextView) schedule.findViewById(R.id.txt_time);

        // formatter
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.getDefault());

        // dates
        Date startDate = getMeeting().getStartDate();
        Date endDate = getMeeting().getEndDate();

        // Both dates are required. With either one null, neither text view is set, and both keep
        // whatever the layout defines.
        if (startDate != null && endDate != null) {
            // With "MMM d" in an English default locale, a start on the fifth of March gives "Mar
            // 5". The end date only appears in the time line.
            txtDay.setText(formatter.format(startDate));
            txtTime.setText(Event.formatDates(startDate, endDate, null));
        }

        return schedule;
    }
}
