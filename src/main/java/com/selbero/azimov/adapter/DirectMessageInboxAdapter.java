/*
 * Lists direct-message conversations, one row per attendee, with the latest message, its date and
 * an unread badge. The click listener casts the tapped view's tag to Integer and opens that
 * conversation. bindView passes the column 1 attendee id to setRowTag. Columns are read by
 * position (1 attendee id, 2 message text, 3 and 4 read-receipt counters), while the timestamp
 * column is looked up by name.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DirectMessageDateFormater;

import java.util.Date;

/**
 * Direct message inbox list adapter
 */
public class DirectMessageInboxAdapter extends AttendeeMessageAdapter {

    public DirectMessageInboxAdapter(Fragment fragment) {
        // The tag is unboxed from Integer, so the listener relies on the value bindView hands to
        // setRowTag.
        super(fragment, view -> DirectMessageConversation_Fragment.openConversation((Integer) view.getTag()));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        int readReceipts = cursor.getInt(3);
        int ackedReadReceipts = cursor.getInt(4);
        // Unread count is receipts minus acknowledged receipts; for example, 7 and 5 give 2 and
        // the badge reads "2", while 5 and 5 or a negative difference hide the badge.
        int unreadCount = readReceipts - ackedReadReceipts;

        setRowTag(view,
                cursor.getInt(1));

        // Format the date
        Date date = DateUtil.parseUtcDateTime(cursor.getString(cursor.getColumnIndex("timestamp")));
        String formatted = new DirectMessageDateFormater().formatMessageDate(date, context);

        ((TextView) view.findViewById(R.id.tv_date)).setText(formatted);

        TextView tvUnreadMessages = (TextView) view.findViewById(R.id.unread_count);

        // The accent background is set on every bind, whether or not the badge ends up visible.
        tvUnreadMessages.setBackgroundColor(Theme.getColor(Controller.getAppContext(), R.color.colorAccent));
        if (unreadCount > 0) {
            setVisible(tvUnreadMessages, true);
            setText(tvUnreadMessages, Integer.toString(unreadCount));
        } else {
            setVisible(tvUnreadMessages, false);
        }
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        return R.layout.row_direct_message_inbox;
    }

    @Override
    protected String getMessage(Cursor cursor) {
        return cursor.getString(2);
    }

    @Override
    protected Attendee getAttendee(Cursor cursor) {
        // Uses the same column 1 id that bindView passes to setRowTag.
        return new Attendee(cursor.getInt(1));
    }
}
