/*
 * Renders event rows on an event details page, optionally in a time-and-place layout that adds a
 * tappable venue block. The venueLayoutEnabled flag, set through setVenueLayoutEnabled, is read by
 * getLayoutResource, bindView, bindName and bindSubtitle, so the inflated layout and the binding
 * steps follow the same flag. bindView runs the parent binding first, then makes the whole row
 * inert, and in venue mode moves the click onto the venue block tagged with the venue serial. The
 * time goes into the name view through bindDate, which is why bindName hides the separate date
 * view.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

/**
 * An adapter for events on event details pages
 */
public class EventDetailEventAdapter extends DetailEventAdapter {

    /**
     * When true, rows use R.layout.time_and_place_row and get the venue block; it ends up true
     * only if the caller asked for it and the show-time-only schedule option is off.
     */
    private boolean venueLayoutEnabled;

    public EventDetailEventAdapter(FragmentActivity activity,
                                   View.OnClickListener listener) {
        super(activity, listener);
        // Friends count is turned off for these rows.
        this.showFriendsCount = false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // unset click listener
        View contentLayout = view.findViewById(R.id.content_layout);
        // The row as a whole no longer reacts to taps; in venue mode the click is moved to the
        // venue block below.
        contentLayout.setOnClickListener(null);
        contentLayout.setClickable(false);
        if (venueLayoutEnabled) {
            final View venueContentLayout = view
                    .findViewById(R.id.venue_content_layout);

            // init the view holder
            TextView venueTitle = (TextView) view.findViewById(R.id.venue_title);
            DetailsUtil.applyTitleColor(venueTitle);

            // background
            Drawable bckg = getRowBackground(context);
            if (bckg != null) {
                Reflect.setBackground(venueContentLayout, bckg);
            }

            // extra - serial
            long venueSerial = cursor
                    .getLong(Event
                            .getProjection().indexOfShortName("venue.serial"));

            // The shared clickListener is set on this block, so this tag is how the venue serial
            // reaches it through the clicked view.
            venueContentLayout.setTag(venueSerial);

            FavoriteView favoriteView = (FavoriteView) view
                    .findViewById(R.id.venue_favorite);

            // add a venue to the favorites
            DataObject venue = new Venue(venueSerial);
            venue.name();

            // bind to the favorite
            favoriteView.bind(venue,
                    "",
                    activity,
                    CONFIG.favoriteSeparatorEnabledFor("venue"));

            // bind to the row click
            venueContentLayout.setOnClickListener(clickListener);
            venueContentLayout.setClickable(true);
        }
    }

    @Override
    protected int getLayoutResource(Cursor cursor) {
        if (venueLayoutEnabled) {
            return R.layout.time_and_place_row;
        } else {
            return super.getLayoutResource(cursor);
        }
    }

    /**
     * @return true if the venue layout is enabled
     */
    public boolean isVenueLayoutEnabled() {
        return venueLayoutEnabled;
    }

    /**
     * Sets whether the venue layout is enabled
     *
     * @param venueLayoutEnabled
     */
    public void setVenueLayoutEnabled(boolean venueLayoutEnabled) {
        // Example: calling this with true while eventDetailsScheduleEventShowTimeOnly() returns
        // true leaves the flag false, so the parent layout is used.
        this.venueLayoutEnabled = venueLayoutEnabled && !CONFIG.eventDetailsScheduleEventShowTimeOnly();
    }

    @Override
    protected void bindDate(Event event, String ampm, ViewHolder holder) {
        // The start-stop time replaces the name text, since this adapter shows time where the name
        // would be.
        String time = Event.formatDatesWithDefaults(event.getStartTime(), event.getStopTime(), ampm);
        TextView textView = (TextView) holder.get(R.id.name);
        setText(textView, time);
    }

    @Override
    protected void bindName(ViewHolder holder, String name) {
        // hide date view
        setVisible(holder.get(R.id.date), false);

        // hide date row
        if (!venueLayoutEnabled) {
            // In venue layout the date row stays visible; it is hidden only for the parent layout.
            setVisible(holder.get(R.id.ll_date_row), false);
        }
    }

    @Override
    protected void bindSubtitle(Restrictions.EventRestrictionStatus restrictionStatus, ViewHolder holder, Context ctx, String speaker, String venueName, String url) {
        // hide subtitle view
        setVisible(holder.get(R.id.subtitle), false);

        // With venue layout off, only the subtitle is hidden and the venue name is ignored.
        if (venueLayoutEnabled) {
            if (!TextUtils.isEmpty(venueName)) {
                setVisible(holder.get(R.id.venue_content_layout), true);
                TextView tv = (TextView) holder.get(R.id.venue_title);

                setText(tv, venueName);

                // The thumbnail is loaded only when the config allows it and a URL exists;
                // otherwise the venue_thumbnail view is left untouched.
                if (CONFIG.showVenueRowThumbnail() && !TextUtils.isEmpty(url)) {
                    AzimovImageView aiv = (AzimovImageView) holder.get(R.id.venue_thumbnail);

                    Drawable placeholder = ViewUtil.createPlaceholder(ctx, ViewUtil.PLACEHOLDER_TYPE.VENUE);
                    loadImage(aiv, url, placeholder);
                }

                applyTextColor(tv);
            } else {
                setVisible(holder.get(R.id.venue_content_layout), false);
            }
        }
    }
}
