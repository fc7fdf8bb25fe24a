/*
 * Lists events related to the shown event, index or venue in a ShowAllLayout that can hide past
 * events behind a threshold. createSectionView builds the layout, picks an adapter by detail type
 * and starts the loader; onCreateLoader chooses the query by type. onLoadFinished counts past and
 * upcoming rows and venues in computeCounts, hands the cursor to the adapter, then
 * refreshVisibility shows or hides the layout and passes the counts to it. Item taps open either
 * the tapped event or its venue. The section registers on the bus in onCreate, posted to the main
 * thread, and unregisters in onDestroy; registration state changes re-run the visibility refresh.
 */
package com.selbero.azimov.pojo.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.adapter.VenueDetailEventAdapter;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.ShowMoreViewCreator;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.RegistrationSession;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.Date;

/**
 * Filters for the detail view
 */
public class ScheduleSection extends DetailsSectionImpl
    implements LifeCycleObserver {

    /**
     * Opens the tapped event for any type except EVENT, and except INDEX when the fallthrough
     * config is on; in those two cases it opens the venue from the view tag instead.
     */
    protected View.OnClickListener itemClickListener =
        (View v) -> {
            if (!isType(DetailsType.EVENT) &&
                (!isType(DetailsType.INDEX) || !CONFIG.indexScheduleSectionFallthroughToVenue())) {
                EventObj.replaceInfoForEvent(
                    EventAdapter.getEventSerial(v)
                );
            } else {
                // The tag may be a Long or an Integer; a non-positive value or any other tag type
                // leaves -1, e.g. a tag of 0L gives -1.
                long venueSerial = -1;
                Object venueSerialTag = v.getTag();
                if (venueSerialTag instanceof Long) {
                    venueSerial = (long) venueSerialTag > 0 ? (long) venueSerialTag
                        : venueSerial;
                } else if (venueSerialTag instanceof Integer) {
                    venueSerial = (int) venueSerialTag > 0 ? (int) venueSerialTag
                        : venueSerial;
                }
                Venue venue = new Venue(venueSerial);
                // A venue without a serial cannot be opened, so a snackbar is shown and nothing
                // else happens.
                if (!venue.hasSerial()) {
                    IActionableAlertBuilder alert = AlertUtil.newSnackbarBuilder(v);
                    alert.setActionableText(R.string.event_detail_time_place_alert_venue_unavailable);
                    alert.show();
                    return;
                }
                ReplaceInfoUtil.refreshObject(
                    venue
                );
            }
        };

    /**
     * Stays null when no activity was available while the view was created.
     */
    private EventAdapter adapter;

    /**
     * Both counts are written by computeCounts and handed to the layout in applyCounts.
     */
    private int totalCount = 0;
    private int hiddenCount = 0;

    /**
     * Schedule by cursor
     *
     * @param cs the base cursor
     */
    public ScheduleSection(
        Cursor cs,
        DetailsView view,
        DataObject dataObject
    ) {
        super(cs, view, dataObject);
    }

    /**
     * Create the adapter
     */
    private void createAdapter() {
        // Without an activity the adapter stays null. createSectionView then starts no loader, and
        // getStatus stays HIDDEN.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Venue details use a fixed adapter class; event, index and other types get theirs
            // from Product.
            if (isType(DetailsType.VENUE)) {
                adapter = new VenueDetailEventAdapter(
                    activity,
                    itemClickListener
                );
            }
            else if (isType(DetailsType.EVENT)) {
                adapter = Product.getInstance().createEventDetailAdapter(
                    activity,
                    itemClickListener
                );
            } else if (isType(DetailsType.INDEX)) {
                adapter = Product.getInstance().createIndexDetailAdapter(
                    activity,
                    dataObject,
                    itemClickListener
                );
            } else {
                adapter = Product.getInstance().createDetailAdapter(
                    activity,
                    itemClickListener
                );
            }
        }
    }

    /**
     * Refresh visibility of the fields
     */
    private void refreshVisibility() {
        if (view != null) {
            // The whole view is hidden unless getStatus reports VISIBLE, i.e. the adapter holds
            // rows.
            if (getStatus() != DetailsSection.Status.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            applyCounts(
                (ShowAllLayout) view
            );

            // Called after the counts are applied so listeners see the final layout.
            notifyUpdated();
        }
    }

    @Override
    public android.view.View createSectionView(ViewGroup container) {
        ShowAllLayout layout = new ShowAllLayout(
            container.getContext()
        );
        layout.setViewCreator(
            new ShowMoreViewCreator() {
                @Override
                public android.view.View createItemView(int position, ViewGroup container) {
                    // convertView is always null, so each item view is built fresh.
                    return adapter.getView(
                        position,
                        null,
                        container
                    );
                }

                /**
                 * Return the divider placed between items
                 * @return the divider view
                 */
                @Override
                public android.view.View createFooterView() {
                    Context ctx = Controller.getAppContext();
                    View v = new View(
                        ctx
                    );
                    // A one-pixel line across the full width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                    );
                    if (adapter instanceof EventDetailEventAdapter
                        && ((EventDetailEventAdapter) adapter).isVenueLayoutEnabled()
                    ) {
                        // When the venue layout is on, the divider gets an extra 10 dp below it.
                        params.bottomMargin = Util.dipToPixels(10);
                    }
                    v.setLayoutParams(params);
                    v.setBackgroundColor(
                        ContextCompat.getColor(
                            ctx,
                            R.color.details_divider_line
                        )
                    );
                    return v;
                }
            }
        );
        layout.setLayoutParams(
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        );
        layout.setId(R.id.layout_schedule);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Create the adapter
        createAdapter();

        // Add the loader
        if (adapter != null) {
            // The loader is started only when an adapter exists.
            restartLoader();
        }
        return layout;
    }

    @Override
    public Status getStatus() {
        // VISIBLE needs at least one row in the adapter's cursor.
        if (adapter != null && adapter.getCount() > 0) {
            return Status.VISIBLE;
        }
        return Status.HIDDEN;
    }

    // BUS
    @Subscribe
    public void onRegistrationStateChanged(RegistrationSession.OnRegistrationStateChanged onRegistrationStateChanged) {
        // Re-applies visibility and counts without reloading the cursor.
        refreshVisibility();
    }

    private void applyCounts(ShowAllLayout layout) {
        if (adapter == null) {
            return;
        }
        // Existing item views are removed before setItems lays out items again.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        layout.setItems(
            hiddenCount,
            totalCount
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Starts as an empty loader, which is returned as is for types other than EVENT, INDEX and
        // VENUE.
        SqlCursorLoader loader = SqlCursorLoader.createEmpty(
            getContext()
        );
        switch (this.type) {
            case EVENT:
                loader = ((Event) dataObject).getListLoader(
                    getContext()
                );
                break;
            case INDEX:
                loader = ((Index) dataObject).eventsLoader(
                    getContext()
                );
                break;
            case VENUE:
                loader = ((Venue) dataObject).eventsLoader(
                    getContext()
                );
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cs) {
        super.onLoadFinished(
            loader,
            cs
        );

        // Check that cursor is ready... otherwise ignore update
        if (cs != null) {
            // computeCounts walks the cursor with moveToNext from its start, so a closed cursor or
            // one already moved is ignored entirely.
            if (cs.isClosed() || !cs.isBeforeFirst()) {
                return;
            }
        }

        // A null cursor skips counting but is still passed on, which clears the adapter's rows.
        if (cs != null) {
            computeCounts(cs);
        }

        adapter.changeCursor(cs);
        refreshVisibility();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /**
     * Count past and upcoming events and check whether they span several venues
     */
    private void computeCounts(Cursor cs) {
        // Shadows the field of the same name; the field is written at the end.
        int totalCount = cs.getCount();
        int upcomingOrLiveCount = 0;
        int hiddenMinuteCount = 0;

        // 0 means no venue seen yet, so a venue serial of 0 is treated as unseen.
        long lastVenueSerial = 0;
        boolean hasMultipleVenue = false;
        while (cs.moveToNext()) {
            // Get end date
            String timeEnd = cs.getString(
                Event.getProjection().indexOfShortName("event.time_stop")
            );

            // If not set use start date
            if (TextUtils.isEmpty(timeEnd)) {
                // Events with no end time are judged by their start time.
                timeEnd = cs.getString(
                    Event.getProjection().indexOfShortName("event.time_start")
                );
            }

            // Compute local orientated time
            Date time = DateUtil.DateBuilder.fromUtc(
                timeEnd
            ).getDate();

            // If it happened before now then count it as hidden
            if (time != null && time.before(
                DateUtil.now()
            )) {
                // An unparsable time gives null and counts as upcoming.
                ++hiddenMinuteCount;
            } else {
                ++upcomingOrLiveCount;
            }

            // A single item always shows its venue
            if (cs.getCount() == 1) {
                // A one-row cursor always enables the venue layout.
                hasMultipleVenue = true;
            } else {
                // Has multiple venue is set, ignore
                if (!hasMultipleVenue) {
                    long serial = cs.getLong(Event.getProjection().indexOfShortName("venue.serial"));
                    if (lastVenueSerial == 0) {
                        lastVenueSerial = serial;
                    } else if (lastVenueSerial != serial) {
                        // Once two different venue serials are seen the flag stays set and later
                        // rows are not compared.
                        hasMultipleVenue = true;
                    }
                }
            }
        }

        if (adapter instanceof EventDetailEventAdapter) {
            ((EventDetailEventAdapter) adapter).setVenueLayoutEnabled(
                hasMultipleVenue
            );
        }

        // Hide past events, but keep enough items to reach the threshold
        this.hiddenCount = 0;
        // Hides past events but keeps the visible total at the threshold when possible. With
        // threshold 5, 2 upcoming and 6 past: 6 - 5 + 2 = 3 hidden, leaving 3 past plus 2
        // upcoming. With 5 or more upcoming all past events are hidden; with 1 upcoming and 2 past
        // the result is max(0, -2) = 0.
        if (hiddenMinuteCount > 0) {
            // Relies on view being the ShowAllLayout built in createSectionView.
            int th = ((ShowAllLayout) view).getThreshold();
            if (upcomingOrLiveCount >= th) {
                this.hiddenCount = hiddenMinuteCount;
            } else {
                this.hiddenCount = Math.max(
                    0,
                    hiddenMinuteCount - th + upcomingOrLiveCount
                );
            }
        }
        this.totalCount = totalCount;
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
    }

    @Override
    public void onCreate(Bundle svd) {
        // Registration is posted to the main thread, so bus events may arrive only after onCreate
        // returns.
        Util.runOnMainThread(
            () -> {
                BusProvider.register(this);
            }
        );
    }
}
