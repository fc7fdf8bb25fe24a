/*
 * Shows the signed-in user's events in two lists, upcoming and attended, by joining a cached set
 * of event ids from global preferences against the cached event table. On resume it checks the
 * sync credentials and shows any cached ids first. It then refreshes the token before fetching if
 * its expiry time has passed, or fetches straight away if not. Each fetch runs a string request on
 * a new thread. The shared requestListener stores the returned ids in the preference and repaints
 * on the UI thread, while an error turns a LOADING state into FAILED. The parent's state field
 * drives updateStatusIndicator.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.AttendeeAuthentication_Activity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.multievent.PidCursorAdapter;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncGetMyEventsRequest;
import com.selbero.azimov.services.SyncRefreshTokenRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for my events in a multi event database
 */
public class MultiEventPickerMyEvents_F extends AbsMultiEventPicker_F {

    /**
     * Created in addItems and given cursors only in showCachedData. clearAdapters and
     * showCachedData use them without a null check, so addItems must have run first.
     */
    private PidCursorAdapter upcomingAdapter;
    private PidCursorAdapter attendedAdapter;
    /**
     * Built in initItemClickListener and handed to every request built in fetchRequest. It stays
     * null until then.
     */
    private StringRequest.OnStringRequestListener requestListener;

    /**
     * The click listener and the request listener are created before loadAdapter, because
     * fetchRequest hands requestListener to every request it builds.
     */
    @Override
    protected void setupContent() {
        initItemClickListener();
        loadAdapter(getActivity());
    }

    @Override
    public void addItems(Context context, MergeAdapter merger) {
        // Both sections start with a header string and a null cursor, and are filled later by
        // showCachedData.
        upcomingAdapter = new PidCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_upcoming_events),
                null,
                itemClickListener);
        merger.addAdapter(upcomingAdapter);

        attendedAdapter = new PidCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_attended_events),
                null,
                itemClickListener);
        merger.addAdapter(attendedAdapter);
    }

    @Override
    protected ApiRequest createApiRequest() {
        // fetchRequest reads only getUrl() from the object returned here.
        ApiRequest api = ApiRequest.create(
                Controller.getAppContext(),
                getString(R.string.API_myevents_url));
        api.addHeader("Authorization-Token", Sync.getDefaultToken());
        return api;
    }

    @Override
    protected void initItemClickListener() {
        super.initItemClickListener();

        // The request runs on its own thread in fetchRequest, so both callbacks post their UI
        // changes with runOnUiThread.
        requestListener = new StringRequest.OnStringRequestListener() {

            @Override
            public void onSuccess(final String response, final String uid) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Sets the interval in seconds for the record keyed by uid. A configured 30
                // minutes becomes 1800.
                CacheRecordTable.getInstance(activity).setInterval(
                        uid,
                        CONFIG.multiEventCatalogRefreshIntervalMinutes() * 60);

                // The ids are stored before the repaint below, so showCachedData reads the new
                // list.
                onRequestSuccess(activity, response);

                // The fragment may be detached while the response is parsed, so getActivity is
                // read again below for the same reason.
                if (isDetached()) {
                    return;
                }

                final Activity uiActivity = getActivity();
                if (uiActivity == null) {
                    return;
                }

                uiActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showCachedData(uiActivity.getApplicationContext());
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                if (isDetached()) {
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only LOADING becomes FAILED. An error after cached data was shown
                        // (SUCCESS or EMPTY) leaves that list on screen.
                        if (state == State.LOADING) {
                            state = State.FAILED;
                            updateStatusIndicator();
                        }
                    }

                });
            }
        };
    }

    @Override
    protected void updateStatusIndicator() {
        super.updateStatusIndicator();
        // getString throws IllegalStateException when the fragment has no attached context. Here
        // it is logged instead of crashing.
        try {
            switch (state) {
                // Only EMPTY gets a custom message here; every other state is left to the parent's
                // handling above.
                case EMPTY:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);

                    emptyText.setText(getString(R.string.multievent_picker_no_my_event_msg));

                    break;
            }
        } catch (IllegalStateException e) {
            Log.verboseFor(this, "updateStatusIndicator", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Built on every path, but only the direct fetch below uses it.
        final ApiRequest req = createApiRequest();

        final Activity activity = getActivity();

        // Without valid credentials both lists are emptied and the auth-required state is shown.
        if (!isSyncValid()) {
            clearAdapters();
            state = State.AUTH_REQUIRED;
        } else {
            // After a sign-in, AUTH_REQUIRED becomes LOADING, so a later error callback, which
            // acts only on LOADING, can mark it FAILED.
            if (state == State.AUTH_REQUIRED) {
                state = State.LOADING;
            }

            // get cached data (if existing)

            if (NetworkUtil.isOnline()) { // online mode

                // Cached ids are shown first, so the lists are filled while the network request is
                // in flight.
                if (PrefsGlobal
                        .getInstance()
                        .contains("PREF_CACHE_MY_EVENTS")) {
                    showCachedData(activity);
                }

                // check token expiration
                long lastSyncTime = getLastSyncTime();

                // The expiry is compared with the current time in milliseconds. Once it has
                // passed, the fetch runs from the refresh callback instead of here.
                if (System.currentTimeMillis() > lastSyncTime) {
                    refreshTokenAndReload();
                } else {
                    fetchRequest(req);
                }
            } else if (!PrefsGlobal
                    .getInstance()
                    .contains("PREF_CACHE_MY_EVENTS")) {
                // Offline with no cached ids there is nothing to show.
                state = State.FAILED;
                updateStatusIndicator();
            } else {
                // show cached data
                showCachedData(activity);
            }
        }

        // Runs on every path, so the AUTH_REQUIRED and offline-cache cases are also shown.
        updateStatusIndicator();
    }

    /**
     * The credential that counts depends on CONFIG.useAttendeeSync(): the external login in
     * attendee mode, otherwise Sync.hasToken.
     */
    private boolean isSyncValid() {
        if (CONFIG.useAttendeeSync()) {
            return Sync.isExternallyLoggedIn();
        } else {
            return Sync.hasToken("");
        }
    }

    private void clearAdapters() {
        upcomingAdapter.swapCursor(null);
        attendedAdapter.swapCursor(null);
    }

    /**
     * Uses the same source choice as isSyncValid. onResume compares the result against
     * System.currentTimeMillis().
     */
    private long getLastSyncTime() {
        if (CONFIG.useAttendeeSync()) {
            return Sync.getExternalTokenExpires();
        } else {
            return Sync.getDefaultTokenExpires(Controller.getAppContext());
        }
    }

    private void refreshTokenAndReload() {
        SyncRefreshTokenRequest.start(
                getActivity(),
                (success, responseCode) -> {
                    // The refresh may finish after the fragment lost its activity or the activity
                    // began finishing; nothing is done then.
                    if (getActivity() != null
                            && !getActivity().isFinishing()) {
                        Util.runOnActivityThread(getActivity(), new Runnable() {

                            @Override
                            public void run() {
                                if (success) {
                                    // Builds a fresh ApiRequest here rather than reusing the one
                                    // from onResume.
                                    fetchRequest(createApiRequest());
                                } else {
                                    if (state == State.LOADING) {
                                        state = State.FAILED;
                                        updateStatusIndicator();
                                    }

                                    // A 401 opens the attendee sign-in screen. Other failures only
                                    // show the failed state.
                                    if (responseCode == 401) {
                                        startActivity(new Intent(
                                                getActivity(),
                                                AttendeeAuthentication_Activity.class));
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Show cached data
     */
    @Override
    public void showCachedData(Context context) {
        if (isDetached()) {
            return;
        }

        // Without the preference, the adapters and state are left as they are.
        if (PrefsGlobal
                .getInstance()
                .contains("PREF_CACHE_MY_EVENTS")) {

            // refresh list
            String ids = PrefsGlobal.getInstance().getString(
                    "PREF_CACHE_MY_EVENTS",
                    "()");

            // ids is a parenthesised comma list such as (12,40) written by onRequestSuccess, or ()
            // by default. Upcoming events sort by start time ascending, attended ones descending
            // so the latest comes first.
            Cursor upcoming = CachePidTable.getInstance(context)
                    .queryUpcomingByOriginalIds(ids, "time_start");
            Cursor past = CachePidTable.getInstance(context)
                    .queryPastByOriginalIds(ids, "time_start DESC");

            upcomingAdapter.swapCursor(upcoming);
            attendedAdapter.swapCursor(past);

            // Either section having rows counts as success. For example, 0 upcoming and 3 attended
            // gives SUCCESS.
            if (upcomingAdapter.getCount() > 0 || attendedAdapter.getCount() > 0) {
                state = State.SUCCESS;
            } else {
                state = State.EMPTY;
            }

            updateStatusIndicator();
        }
    }

    /**
     * Refresh data once we know that the request did not fail
     */
    @Override
    public void onRequestSuccess(Context context, String data) {
        // Joins each element's EventID with commas. [{"EventID":12},{"EventID":40}] gives 12,40,
        // which is stored as (12,40).
        String ids = "";
        try {
            JSONArray myEventsArray = new JSONArray(data);

            for (int i = 0; i < myEventsArray.length(); i++) {
                JSONObject rowObj = myEventsArray.getJSONObject(i);
                if (ids.length() > 0) {
                    ids += ",";
                }
                ids += rowObj.getString("EventID");
            }
        } catch (JSONException e) {
            // On a parse failure the ids gathered before it are still stored. A response that is
            // not a JSON array stores ().
            Log.verboseFor(this, "refreshCache", e);
        }

        PrefsGlobal.getInstance().putString(
                "PREF_CACHE_MY_EVENTS",
                "(" + ids + ")");
    }

    @Override
    protected void fetchRequest(ApiRequest search) {
        String url = search.getUrl();

        StringRequest request = null;
        // A configured class replaces SyncGetMyEventsRequest. It needs a public constructor taking
        // (Context, String, OnStringRequestListener) and must be a StringRequest.
        Class<?> klass = CONFIG.favoriteSyncGetMyEventsClass();
        if (klass == null) {
            request = new SyncGetMyEventsRequest(getActivity(), url, requestListener);
        } else {
            Constructor<?> construct;

            try {
                construct = klass.getConstructor(Context.class, String.class,
                        StringRequest.OnStringRequestListener.class);
            } catch (NoSuchMethodException e) {
                Log.debugFor(this, "downloadCatalog", e);
                // Without a matching constructor nothing is fetched and the state is left
                // unchanged.
                return;
            }

            try {
                request = (StringRequest) construct.newInstance(
                        getActivity(),
                        url,
                        requestListener);
            } catch (java.lang.InstantiationException e) {
                Log.debugFor(this, "downloadCatalog", e);
            } catch (IllegalAccessException e) {
                Log.debugFor(this, "downloadCatalog", e);
            } catch (InvocationTargetException e) {
                Log.debugFor(this, "downloadCatalog", e);
            }
        }

        // request is still null when reflective construction threw.
        if (request == null) {
            return;
        }
        // Each call starts a new thread, and its result returns through requestListener.
        Thread t = new Thread(request);
        t.start();
    }
}
