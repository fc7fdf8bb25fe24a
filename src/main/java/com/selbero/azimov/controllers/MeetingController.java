/*
 * Loads every row of the meeting table through a SqlCursorLoader into an in-memory list and tells
 * the listener when it changes. initLoader restarts loader 13, onCreateLoader builds the select
 * over all Meeting columns, and onLoadFinished rebuilds the list from the cursor before calling
 * the listener. Readers use iterator, which reflects the last completed load.
 */
package com.selbero.azimov.controllers;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.MeetingUpdateListener;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MeetingController implements LoaderManager.LoaderCallbacks<Cursor> {
    private List<Meeting> meetings = new ArrayList<>();
    private MeetingUpdateListener listener;

    private SQLiteDatabase database() {
        return UserData.getInstance().getDatabase();
    }

    public void initLoader(LoaderManager loaderManager) {
        // Restarting drops any earlier loader with this ID, so each call runs the query again.
        loaderManager.restartLoader(13, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlQuery query = new SqlQuery();
        query.appendSql("Select " + DatabaseUtil.joinEnums(EnumSet.allOf(Meeting.Column.class)) + " from " +
                        Meeting.TABLE_NAME);
        return new SqlCursorLoader(Controller.getAppContext(), query, database());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null, closed or already exhausted cursor leaves the previous list in place and the
        // listener is not called.
        if (data == null || data.isClosed() || data.isAfterLast()) {
            return;
        }

        meetings.clear();

        while (data.moveToNext()) {
            Meeting meeting = new Meeting(data);
            meetings.add(meeting);
        }

        if (listener != null) {
            listener.onMeetingUpdated();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    public void setListener(MeetingUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Iterates the live list, which the next finished load clears and refills.
     */
    public Iterator<Meeting> iterator() {
        return meetings.iterator();
    }

    public void deleteMeetingsNotIn(String joinedEvents) {
        // joinedEvents goes into the SQL text as written, so it must be a comma-separated id list;
        // "3,7" deletes every meeting whose _id is neither 3 nor 7.
        database().delete(Meeting.TABLE_NAME, "_id NOT IN (" + joinedEvents + ")", null);
    }
}
