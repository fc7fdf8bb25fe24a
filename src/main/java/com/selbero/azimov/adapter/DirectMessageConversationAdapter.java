/*
 * Renders a single direct-message conversation, one row per message, reading each field by fixed
 * column position. A value of 1 in column 2 marks a row as the current attendee's, which selects
 * the right-hand layout and that attendee; other rows use the left-hand layout and an attendee
 * built from column 1. Column 5 separately decides whether the row shows its formatted date or a
 * pending label.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeApi;

public class DirectMessageConversationAdapter extends AttendeeMessageAdapter {

    /**
     * Read once in the constructor, so every row flagged in column 2 shows the attendee that was
     * signed in when the adapter was created.
     */
    private final Attendee currentAttendee;

    public DirectMessageConversationAdapter(Fragment fragment) {
        super(fragment, null);
        currentAttendee = AttendeeApi.getInstance().getAttendee();
    }

    private boolean isSent(Cursor cursor) {
        // Only a value of exactly 1 counts; 0 or any other value is treated as a received message.
        return cursor.getInt(2) == 1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        long id = cursor.getLong(0);
        String date = cursor.getString(4);
        // This flag is separate from the column 2 check in isSent: unless column 5 is 1, the row
        // shows the pending string and color instead of a date.
        boolean sent = cursor.getInt(5) == 1;

        setRowTag(view, id);
        // Record if we sent it...
        view.setTag(R.id.tag_attendee_message_sent, isSent(cursor));

        TextView messageDate = (TextView) view.findViewById(R.id.date_time);
        int color;
        String formattedDate;
        // Text and color are chosen together so the date line and its color always match the same
        // state.
        if (sent) {
            formattedDate = super.formatDate(date);
            color = context.getResources().getColor(R.color.row_subtitle_textColor);
        } else {
            formattedDate = context.getString(R.string.attendee_direct_message_pending);
            color = context.getResources().getColor(R.color.attendee_direct_message_pending);
        }

        setTextWithStyle(messageDate, formattedDate, color, null);
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return isSent(getCursor())
                ? R.layout.row_direct_message_conversation_right
                : R.layout.row_direct_message_conversation_left;
    }

    @Override
    protected Attendee getAttendee(Cursor cursor) {
        // Received messages get a new Attendee built only from the id in column 1.
        return isSent(cursor)
                ? currentAttendee
                : new Attendee(cursor.getInt(1));
    }

    @Override
    protected String getMessage(Cursor cursor) {
        return cursor.getString(3);
    }
}
