package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

/**
 * Index details page sessions adapter
 */
public class IndexDetailEventAdapter extends DetailEventAdapter {

    /**
     * Holds the data object to (de)highlight the name
     * or date
     */
    protected final DataObject dataObject;

    /**
     * Constructor
     *
     * @param activity
     * @param dataObject
     * @param listener
     */
    public IndexDetailEventAdapter(FragmentActivity activity,
                                   DataObject dataObject,
                                   View.OnClickListener listener) {
        super(activity, listener);
        this.showFriendsCount = false;
        this.dataObject = dataObject;
    }

    /**
     * Compares an events name to that of the currently selected data object.
     * <p>
     *
     * @param eventName the name of the event (optional)
     * @return true if the name matches ours (or no name was given)
     */
    private boolean matchesDataObjectName(String eventName) {
        // A null data object or null name counts as a match. The row then shows the time in the
        // name view and hides the name.
        return dataObject == null
                || eventName == null
                || eventName.equals(dataObject.name());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // With venue fallthrough on, the content layout carries the venue serial instead of the
        // event serial. The click listener receives whichever one is set.
        if (CONFIG.indexScheduleSectionFallthroughToVenue()) {
            long venueSerial = cursor
                    .getLong(Event
                            .getProjection().indexOfShortName("venue.serial"));

            getContentLayout(view)
                    .setTag(venueSerial);
        } else {
            // tag the row with the event serial
            long serial = cursor
                    .getLong(Event.getProjection().indexOfShortName("_id"));

            getContentLayout(view)
                    .setTag(serial);
        }
    }

    @Override
    protected void bindName(ViewHolder holder, String name) {
        // apply name layout
        TextView date = (TextView) holder.get(R.id.date),
                eventName = (TextView) holder.get(R.id.name);

        // check whether we have a match
        boolean hidden = matchesDataObjectName(name);
        // On a match the name view is left for bindDate to fill with the time, and the date view
        // is hidden.
        if (!hidden) {
            setText(eventName, name);
        }

        setVisible(date, !hidden);
    }

    @Override
    protected void bindDate(Event event, String ampm, ViewHolder holder) {
        // apply dates layout
        String time = Event.formatDatesWithDefaults(event.getStartTime(), event.getStopTime(), ampm);
        // Uses the same match test as bindName, so the time lands in whichever view bindName left
        // free. This relies on event.name() agreeing with the name passed to bindName.
        TextView textView = (TextView) holder.get(matchesDataObjectName(event.name()) ? R.id.name : R.id.date);
        setText(textView, time);
    }

    /**
     * Loads the thumbnail for the event row
     *
     * @param context
     * @param holder
     * @param thumbUrl
     */
    @Override
    protected void loadThumbnail(Context context, ViewHolder holder, String thumbUrl) {
        boolean isVisible = CONFIG.indexDetailsShowEventRowThumbnail();

        // When the config disables row thumbnails, the whole thumbnail layout is hidden and no
        // image is loaded.
        setVisible(holder.get(R.id.thumbnail_layout), isVisible);

        if (isVisible) {
            ImageView thumbnail = (ImageView) holder.get(R.id.thumbnail);

            Drawable placeholder = ViewUtil.createPlaceholder(context, ViewUtil.PLACEHOLDER_TYPE.EVENT);
            loadImage(thumbnail, thumbUrl, placeholder);
        }
    }
}
