/*
 * Base for message rows that pair a sender with message text. Subclasses decide through
 * getAttendee and getMessage which cursor columns mean what. bindView wires a sender thumbnail
 * that opens the sender's profile, the sender's name, or an opted-out name when the attendee has
 * no serial. formatDate is a helper for subclasses that shows only the time for today's messages.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AttendeeMessageAdapter extends RowAdapter {
    /**
     * Both formatters use the default locale and time zone because none is set, and
     * SimpleDateFormat instances are not thread-safe, so they must only be used from one thread.
     */
    private final DateFormat dateFormat, timeFormat;

    public AttendeeMessageAdapter(Fragment fragment, View.OnClickListener listener) {
        super(fragment.getActivity(), null, listener);

        this.activity = fragment.getActivity();
        this.dateFormat = new SimpleDateFormat("MMM d, hh:mma");
        this.timeFormat = new SimpleDateFormat("hh:mma");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        final Attendee attendee = getAttendee(cursor);
        // With no attendee, the thumbnail and sender views are cleared.
        if (attendee != null) {
            bindThumbnail(context, attendee, (ImageView) view.findViewById(R.id.thumbnail));
            bindSender(attendee, (TextView) view.findViewById(R.id.sender_name));
        } else {
            final ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            thumbnailView.setImageDrawable(null);
            thumbnailView.setOnClickListener(null);
            ((TextView) view.findViewById(R.id.sender_name)).setText(null);
        }

        final String message = getMessage(cursor);
        setText((TextView)view.findViewById(R.id.message), message);
    }

    /**
     * Get the message
     */
    protected abstract String getMessage(Cursor cursor);


    /**
     * Get the attendee
     */
    protected abstract Attendee getAttendee(Cursor cursor);

    /**
     * Format the date
     */
    protected String formatDate(String sqlDate) {
        // Same-day messages show only the time, for example 03:45PM. Older ones add the
        // abbreviated month and the day in front of that time. The comparison is against
        // DateUtil.now().
        final Date date = DateUtil.parseUtcDateTime(sqlDate);
        if (DateUtil.isSameDay(date, DateUtil.now())) {
            return timeFormat.format(date);
        }

        return dateFormat.format(date);
    }

    /**
     * Bind the thumbnail
     */
    protected void bindThumbnail(Context context, final Attendee attendee, ImageView thumbnailView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on each click, so a sender without a serial has an inert
                // thumbnail while it still shows the image.
                if (attendee.hasSerial()) {
                    Attendee.openProfile(attendee.getSerial());
                }
            }
        };

        loadImage(thumbnailView, attendee.getPictureBigUrl(), ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE));
        thumbnailView.setOnClickListener(listener);
    }

    /**
     * Bind the sender name
     */
    protected void bindSender(Attendee attendee, TextView senderNameView) {
        // Attendees without a serial are shown under SEMANTICS.optedOutAttendeeName() instead of
        // their own name.
        setText(senderNameView, attendee.hasSerial() ? attendee.name() : SEMANTICS.optedOutAttendeeName());
    }

}
