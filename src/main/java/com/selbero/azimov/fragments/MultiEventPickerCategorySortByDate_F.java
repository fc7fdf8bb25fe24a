/*
 * Shows one category's cached events as two sections, upcoming above past, each with its own
 * cursor adapter inside the shared merge adapter. addItems creates both adapters without a cursor.
 * showCachedData must run after it to fill them from the cache table, using the category id and
 * sort order kept by the parent class. onDestroyView closes the cursors the adapters hold at that
 * point.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.util.DatabaseUtil;

public class MultiEventPickerCategorySortByDate_F extends MultiEventPickerCategory_F {

    /**
     * Both adapters stay null until addItems runs, so onDestroyView checks each one before use.
     */
    protected PidCursorAdapter previousAdapter;
    protected PidCursorAdapter upcomingAdapter;

    @Override
    public void addItems(Context context, MergeAdapter adapter) {

        // Neither this method nor the one below calls the parent's addItems, so the parent's
        // single-category adapter is never created here.
        upcomingAdapter = new PidCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_upcoming_events),
                null,
                itemClickListener);

        previousAdapter = new PidCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_previous_events),
                null,
                itemClickListener);

        // The order of these two calls sets the display order, with the upcoming section first.
        adapter.addAdapter(upcomingAdapter);
        adapter.addAdapter(previousAdapter);
    }

    @Override
    public void onDestroyView() {

        // close the old cursor
        super.onDestroyView();

        // Each adapter is checked for null because the view can be destroyed before addItems has
        // run.
        if (this.upcomingAdapter != null) {
            DatabaseUtil.closeQuietly(this.upcomingAdapter.getCursor());
        }

        if (this.previousAdapter != null) {
            DatabaseUtil.closeQuietly(this.previousAdapter.getCursor());
        }
    }

    @Override
    public void showCachedData(Context appContext) {
        // A detached fragment skips the queries and leaves the status indicator unchanged.
        if (isDetached()) {
            return;
        }

        // update the views with the upcoming and previous events we have cached.
        Cursor upcomingEvents = CachePidTable.getInstance(appContext).queryUpcomingByCategory(
                this.categoryId,
                this.sortOrder);

        this.upcomingAdapter.swapCursor(upcomingEvents);

        Cursor previousEvents = CachePidTable.getInstance(appContext).queryPastByCategory(
                this.categoryId,
                this.sortOrder);

        this.previousAdapter.swapCursor(previousEvents);

        // The state is EMPTY only when both sections have no rows; for example, 0 upcoming and 3
        // past events gives SUCCESS.
        if (this.upcomingAdapter.getCount() <= 0 && this.previousAdapter.getCount() <= 0) {
            this.state = State.EMPTY;
            updateStatusIndicator();
        } else {
            this.state = State.SUCCESS;
            updateStatusIndicator();
        }
    }
}
