/*
 * Binds the attendee cursor rows of the network grid. It reads the first five columns by position
 * as id, first name, last name, picture URL and subtitle. The last row of the cursor is always
 * treated as padding and hidden, which matches the blank row GameMyNetwork_F appends. Tapping a
 * visible cell opens that attendee.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * An adapter that shows the attendees in the grid
 *
 */
public class GameMyNetworkAttendeeAdapter extends CursorAdapter {

    /**
     * Create the attendee adapter
     */
    public GameMyNetworkAttendeeAdapter(Fragment f) {
        // The adapter starts with no cursor and flags 0, so it never requeries on its own; data
        // arrives only through swapCursor.
        super(f.getActivity(), null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.game_my_network_attendee, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // For example, 3 attendees plus the appended row give a count of 4, so position 3 is
        // hidden.
        boolean isPadding = cursor.getPosition() == getCount() - 1;
        if (isPadding) {
            view.setVisibility(View.INVISIBLE);
            // Views are recycled, so a listener left from an earlier attendee must be cleared on
            // the hidden cell.
            view.setOnClickListener(null);
            return;
        }

        view.setVisibility(View.VISIBLE);

        // get the values
        final long attendeeId = cursor.getLong(0);
        // Columns are read by index, so every cursor given to this adapter must keep this column
        // order.
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);
        String pictureUrl = cursor.getString(3);
        String subtitle = cursor.getString(4);

        // build the view
        ImageView picture = (ImageView)view.findViewById(R.id.game_my_network_attendee_picture);
        ImageUtil.PopulateImageView populator = ImageUtil.PopulateImageView.of(picture, pictureUrl);
        populator.setPlaceholder(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        populator.load();

        TextView name = (TextView)view.findViewById(R.id.game_my_network_attendee_name);
        // String concatenation turns a null name part into the text "null".
        name.setText(firstName + " " + lastName);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind captures its own row's id, so a recycled view always opens the
                // attendee it currently shows.
                ReplaceInfoUtil.refreshObject(new Attendee(attendeeId));
            }
        });
    }
}
