/*
 * Lists the events whose sessions have polls. On create it restores saved event serials, then asks
 * SessionLiveApi for sessions with polls of the status from the nav, maps each session key to an
 * Event serial and restarts the loader through Util.runOnFragmentThread. The loader queries only
 * those serials, ordered by start time, and returns an empty loader while none are known. Tapping
 * a row opens the event on its live-polls tab.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.DetailsDisplayTab;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventsQueryBuilder;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;

/**
 * Events that have polls, used in in-app polling
 */
public class EventsWithPollList_Fragment extends EventList_Activity_Fragment {

    private ArrayList<Long> pollEventIds = new ArrayList<>();

    private void fetchPollEvents() {
        SessionLiveApi.getInstance().fetchSessionsWithPolls(getPollStatus(), new OnFinishResultListener<ArrayList<String>>() {
            @Override
            public void onFinishResult(Boolean know, ArrayList<String> sessionIds) {
                // Cleared before the result is checked, so a failed or unknown result leaves the
                // list empty and the next load is empty.
                pollEventIds.clear();
                if (know != null && know && sessionIds != null) {
                    for (String sessionId : sessionIds) {
                        DataObject object = SessionLiveApi.fromSessionKey(sessionId);
                        // Session keys that don't resolve to an Event are skipped.
                        if (object instanceof Event) {
                            pollEventIds.add(object.getSerial());
                        }
                    }
                }
                Util.runOnFragmentThread(EventsWithPollList_Fragment.this, new Runnable() {
                    @Override
                    public void run() {
                        initLoader();
                    }
                });
            }
        });
    }

    private String getPollStatus() {
        Nav nav = getNav();
        String result = nav.getParam("status");
        if ( TextUtils.isEmpty(result) ) {
            // Fallback for a URI whose last segment is a raw "status=..." string; substring(7)
            // drops the seven characters of "status=", e.g. "status=closed" gives "closed".
            if ( nav.toAndroidUri().getLastPathSegment().startsWith("status=")) {
                result = nav.toAndroidUri().getLastPathSegment().substring(7);
            }
        }
        // No status from either source defaults to "open".
        return TextUtils.isEmpty(result) ? "open" : result;
    }

    @Override
    protected void addCategoryHeader() {
        //do nothing, no header on this list
    }

    @Override
    protected Boolean shouldUseNaturalOrder() {
        // False keeps the adapter off the event name column, which the parent's setupContent
        // applies.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
            // Restored serials let the list load before the fresh fetch below replaces them.
            pollEventIds = ArrayUtil.toLongList(savedInstanceState.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL"));
        }

        fetchPollEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL", ArrayUtil.toLongArray(pollEventIds));
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        //Check if there are any events with polls
        if ( pollEventIds.isEmpty() ) {
            return SqlCursorLoader.createEmpty(getAppContext());
        }

        EventsQueryBuilder queryBuilder = new EventsQueryBuilder();

        queryBuilder.setEventIdCollection(pollEventIds);

        queryBuilder.setOrderBy("event.time_start");

        queryBuilder.setIncludeChildEvents(true);

        return queryBuilder.createLoader();
    }

    @Override
    protected void openEvent(long position) {

        // The position argument is used as the event serial.
        Event event = new Event(position);

        Nav nav = new Nav(event);

        long tabSerial = DetailsDisplayTab.findTabSerialForStyle(event,
                DetailsDisplay.EStyle.SESSION_LIVE_POLLS);

        nav.setTab(Long.toString(tabSerial));


        ReplaceInfoUtil.handleNav(nav);
    }
}
