/*
 * Lists cached events ordered by recent access, with no network fetch. A long press asks for
 * confirmation, then clears that event's access timestamp and queries the list again. Each requery
 * closes the cursor swapped out, and onDestroyView closes the last one.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Pid;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.util.DatabaseUtil;

/**
 * Fragment showing recent items in the multi event picker screen
 */
public class MultiEventPickerRecent_F extends AbsMultiEventPicker_F {

    /**
     * Set in addItems; showCachedData uses it without a null check.
     */
    protected PidCursorAdapter recentAdapter;

    @Override
    public void addItems(final Context context, MergeAdapter merger) {
        // A null header, so this list has no section title, unlike the two sections in the
        // my-events picker.
        recentAdapter = new PidCursorAdapter(
                context,
                R.layout.row_2lines,
                null,
                null,
                itemClickListener,
                new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(
                                        getString(R.string.multievent_picker_recent_remove_confirm))
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // The long-pressed row's view tag carries the Pid.
                                                // Rows without one are ignored.
                                                final Pid pid = (Pid) v
                                                        .getTag();
                                                if (pid == null) {
                                                    return;
                                                }

                                                // After the access timestamp is cleared, the list is
                                                // queried again so the change shows at once.
                                                CachePidTable.getInstance(
                                                        context)
                                                        .clearAccessTimestamp(
                                                                pid.getId());
                                                showCachedData(context);
                                            }

                                        })
                                .setNegativeButton(R.string.cancel, null)
                                .show();

                        // Returning true consumes the long press.
                        return true;
                    }
                });
        merger.addAdapter(recentAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null when addItems never ran.
        if (recentAdapter != null) {
            DatabaseUtil.closeQuietly(recentAdapter.getCursor());
        }
    }

    @Override
    public void showCachedData(Context context) {
        if (isDetached()) {
            return;
        }

        Cursor recentPids = CachePidTable.getInstance(context).queryRecentlyAccessed();
        // The cursor handed back by swapCursor is closed here. The new one stays open until the
        // next swap or onDestroyView.
        DatabaseUtil.closeQuietly(recentAdapter.swapCursor(recentPids));

        // A count of 0 shows the empty state.
        if (recentPids.getCount() <= 0) {
            state = State.EMPTY;
            updateStatusIndicator();
        } else {
            state = State.SUCCESS;
            updateStatusIndicator();
        }
    }

    /**
     * Nothing is stored from a response; this list comes only from the local table.
     */
    @Override
    public void onRequestSuccess(Context contex, String data) {
        // no need to do anything with this
    }
}
