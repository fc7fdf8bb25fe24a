package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;

/**
 * The adapter for rendering lists of events on the details view
 */
public class DetailEventAdapter extends EventAdapter {

    /**
     * Set at the start of each bindView and read by applyTextColor, so it only holds for the row
     * being bound.
     */
    private boolean isPast;

    public DetailEventAdapter(FragmentActivity context, View.OnClickListener addCallback) {
        super(context, null, addCallback, null);
        detailsStyle = true;
        // Both flags are set after the super constructor returns.
        useThemedInflater = true;
    }

    /**
     * Check if the row represented by cursor is for an event in the past
     *
     * @param cursor the cursor to get event data from
     * @return true if past false if today or in the future
     */
    private boolean isPastEvent(Cursor cursor) {
        String cursorTimeStart = cursor.getString(Event.getProjection().indexOfShortName("event.time_start"));
        String cursorTimeEnd = cursor.getString(Event.getProjection().indexOfShortName("event.time_stop"));
        // An event with no stop time is judged by its start time.
        Date endDate = DateUtil.DateBuilder.fromUtc(cursorTimeEnd == null
                ? cursorTimeStart
                : cursorTimeEnd).getDate();
        // An unparsable time counts as not past.
        return endDate != null && endDate.before(DateUtil.now());
    }

    /**
     * Override bind view to add the text color to the views
     *
     * @param view    the view to bind to
     * @param context the context to use
     * @param cursor  the cursor to fetch data from
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);
        isPast = isPastEvent(cursor);

        // Apply the color to the views we care about if this
        // event is in the past
        applyTextColor((TextView) holder.get(R.id.name));
        applyTextColor((TextView) holder.get(R.id.date));
        applyTextColor((TextView) holder.get(R.id.subtitle));
    }

    /**
     * Set the color of past events
     *
     * @param textView the text view to set it on
     */
    protected void applyTextColor(TextView textView) {
        // Rows that are not past get their current color re-applied.
        textView.setTextColor(isPast
                ? context.getResources().getColor(R.color.details_past_events_textColor)
                : textView.getCurrentTextColor());
    }

    @Override
    protected void loadThumbnail(Context container, ViewHolder holder, String thumbUrl) {
        // Thumbnails are always hidden in the detail list, whatever the URL.
        setVisible(holder.get(R.id.thumbnail_layout), false);
    }
}
