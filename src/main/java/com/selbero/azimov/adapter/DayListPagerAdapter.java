package com.selbero.azimov.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.ScheduleController;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DrawerOpenRequest;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * Adapts a number of calendar days to a view pager
 */
public class DayListPagerAdapter extends PagerAdapter {

    // The activity container
    private Activity activity;
    // The weak reference to the controller
    private final WeakReference<ScheduleController> controllerRef;
    // Now, shifted back by the configured number of hours
    private final Calendar today;
    /**
     * Zero until setPageCount is called, so the pager shows no pages at first.
     */
    private int pageCount = 0;

    // We use a cache of inflated views for rendering of the pages
    private Stack<View> recycledViews = new Stack<>();
    // The position of the currently selected list page
    private int selectedPosition = -1;
    // The weak reference to the selected list view
    private WeakReference<ScheduleListView> selectedListRef;
    // The mapping between list views and their position
    private HashMap<Integer, ScheduleListView> listViews = new HashMap<>();

    /**
     * Crate a new adapter
     *
     * @param activity   the container activity
     * @param controller the ScheduleController controlling the pager
     */
    public DayListPagerAdapter(Activity activity, ScheduleController controller) {
        this.activity = activity;
        // The controller may be collected, so every use must null-check getController().
        controllerRef = new WeakReference<>(controller);

        today = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
        // Shifts "today" back by the configured hours. For example, at 02:00 on the 10th with a
        // value of 4, today becomes 22:00 on the 9th, so the 9th's page counts as today.
        today.add(Calendar.HOUR_OF_DAY, -DateUtil.getConfiguredValue());
    }

    /**
     * Bind the view with the specified position
     *
     * @param view     the view to bind
     * @param position the position of the page within the master controller
     */
    private void bindPage(View view, int position) {
        // Configure the list view within
        ScheduleListView listView = (ScheduleListView) view.findViewById(R.id.list);
        // Tags the list with its page index so the list can be traced back to its page.
        listView.setTag(position);
        // Inflates a new empty view on every bind, including binds of recycled pages.
        setupEmptyView(listView);

        // Get the controller to determine what to do with the list
        ScheduleController controller = getController();
        // Without a controller the list gets no adapter and is not stored in listViews.
        if (controller != null) {
            // Create a row adapter for the list
            RowAdapter rowAdapter = controller.createRowAdapter(position);

            // Apply the row adatper / layout to the list
            listView.setAdapter(rowAdapter);

            // Set the analytic type
            listView.loadAd("events");
            // and start its rotation: the schedule's first resume came before the pager built its pages
            listView.resumeAds();

            // Apply a modal click listener to the list view
            listView.setModalClickEnabled(false);

            // Reference the list view
            listViews.put(position, listView);

            // If we do not have a calculated selection ..
            if (selectedPosition < 0) {
                // Uses the same time zone as today so that YEAR and DAY_OF_YEAR are compared on
                // the same calendar. The day time itself is not shifted by the configured hours.
                Calendar date = Calendar.getInstance(DateUtil.getConfiguredTimeZone());
                date.setTimeInMillis(controller.getDayTime(position));

                // .. if this happens to be the current date ..
                if (isSameDay(date)) {
                    // .. then remember the position and cache the list
                    selectedPosition = position;
                    // Held weakly so the cached list does not keep a destroyed page alive.
                    selectedListRef = new WeakReference<>(listView);
                }

                // If the passed sleection is the current select ..
            } else if (selectedPosition == position) {
                // .. then cache the list
                selectedListRef = new WeakReference<>(listView);
            }

            // Register the row adapter with the controller
            controller.registerRowAdapter(rowAdapter, position);
        }
    }

    /**
     * Gets the controller referened by this pager
     *
     * @return the referened controller, null if it was collected by GC
     */
    private ScheduleController getController() {
        return controllerRef.get();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Lookup a list view in the view pager by its position
     *
     * @param position the position to search by
     * @return the list view, null if not found
     */
    public ScheduleListView getListView(int position) {
        return listViews.get(position);
    }

    /**
     * Set the number of pages the pager should render
     *
     * @param count the nubmer of pages
     */
    public void setPageCount(int count) {
        this.pageCount = count;
        // The pager only picks up the new count after this notification.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // If we have no view cached ..
        View view;
        if (recycledViews.isEmpty()) {
            // .. then create a new one
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.adapter_day_pager, container, false);
        } else {
            // .. otherwise use a cached one
            view = recycledViews.pop();
        }

        // Bind the data to the view
        bindPage(view, position);
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(view);
        return view;
    }

    /**
     * Pause all rendering and data loading
     */
    public void pauseLists() {
        // Only reaches pages that are currently instantiated, because destroyItem drops its entry.
        for (ScheduleListView list : listViews.values()) {
            list.pauseAds();
        }
    }

    /**
     * Resume all rendering and data loading
     */
    public void resumeLists() {
        for (ScheduleListView list : listViews.values()) {
            list.resumeAds();
        }
    }

    /**
     * Check if the date passed matches today
     *
     * @param date the calendar date to check
     * @return true if it does, false if not...
     */
    private boolean isSameDay(Calendar date) {
        // The year check is needed because DAY_OF_YEAR repeats every year.
        return date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Set the empty view for the list view
     *
     * @param myListView the list view to set it for
     */
    private void setupEmptyView(AzimovAdListView myListView) {
        // Inflated against the list for its layout params but not attached to it.
        View emptyView =
                LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.empty_whatson,
                        myListView, false);
        myListView.setEmptyView(emptyView);
        Button changeFilter = (Button) emptyView.findViewById(R.id.change_filter);
        changeFilter.setOnClickListener(v -> BusProvider.post(
                new DrawerOpenRequest(Gravity.END, DrawerOpenRequest.RequestType.open)));
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removed so pause, resume and lookups skip pages that are no longer shown.
        ScheduleListView list = listViews.remove(position);
        if (list != null) {
            list.pauseAds();
        }
        recycledViews.add(view);
    }

    /**
     * Called when the pager's data has been updated
     *
     * @param position the position, must be the selected one
     * @param cursor   the cursor
     */
    public void onCursorUpdated(int position, Cursor cursor) {
        // Only the page holding today's date scrolls to the row nearest now.
        if (position == selectedPosition) {
            // If we are the page with today's date ..
            // .. then find where to scroll the list to
            int newPosition = findClosestIndex(cursor);

            // If we updated the list view ..
            ScheduleListView list = selectedListRef.get();
            // Skips -1, returned for a missing cursor or column, and 0, where the first row is
            // already in view.
            if (list != null && newPosition > 0) {
                // .. the updated the current selection
                list.setSelection(newPosition);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is just the page index as text.
        return "" + position;
    }


    /**
     * Scrolls the page's list to row "count". This does nothing when the page is not instantiated
     * or the count is not positive.
     */
    public void updateListCount(int position, int count) {
        ScheduleListView list = listViews.get(position);
        if (list != null && count > 0) {
            list.setSelection(count);
        }
    }

    /**
     * Find the position within the cursor, which is closest to now
     *
     * @param cursor the cursor to scan
     */
    private int findClosestIndex(Cursor cursor) {
        // If we have no cursor to net ..
        if (cursor == null) {
            // .. the we have no result
            return -1;
        }

        // Find the time_start column ..
        int timeStartIdx = cursor.getColumnIndex("time_start");
        if (timeStartIdx < 0) {
            return -1;
        }

        // Keep track of now and of the smallest distance
        // to it seen so far
        long now = DateUtil.now().getTime();
        // Starts at the maximum value so the first row with a parsable date always wins.
        long closestDate = Long.MAX_VALUE;
        int closestIndex = 0;
        int currentIndex = 0;

        // Scan the cursor
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Find the date of the current cursor pos
            Date date = DateUtil.parseUtcDateTime(cursor.getString(timeStartIdx));

            // Closer to now than the closest so far?
            if ((date != null) && (closestDate > Math.abs(date.getTime() - now))) {
                // Recalculate
                closestDate = Math.abs(date.getTime() - now);
                closestIndex = currentIndex;
            }

            // Next row
            currentIndex++;
            cursor.moveToNext();
        }

        // Return the closest date's index
        return closestIndex;
    }
}
