/*
 * Fetches extra JSON data for one attendee from the server and stores it locally as one record per
 * top-level key. sync() first reads whether this attendee's saved sync time is still fresh into
 * the synced field, and fetchAttendeeData then uses that field, so the two must run in that order.
 * A fetch happens only when the data is not fresh and the device is online. The request is a GET
 * carrying the attendee id, and a spinner event is shown while it runs. On success, a new
 * background thread stores the data, saves the sync time and posts a refresh event.
 */
package com.selbero.azimov.services;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.otto.ShowSpinner;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for fetching data for an attendee and storing the data.
 */
public class AuxAttendeeSyncApi {

    /**
     * Set by loadSyncState on each sync call; when true, fetchAttendeeData sends nothing.
     */
    private boolean synced;
    private String userId;

    public AuxAttendeeSyncApi(String userId) {
        this.userId = userId;
    }

    /**
     * Loads whether the attendee has already been synced
     */
    private void loadSyncState() {
        this.synced = new AttendeeSyncTime(userId).isFresh();
    }

    public static boolean isEnabled() {
        return CONFIG.attendeeJsonDataExtensions();
    }

    /**
     * Fetches the attendee data from the server
     */
    private void fetchAttendeeData() {
        if (!synced) {
            // A false result ends the fetch before any spinner or request, so nothing is stored
            // and the sync time is untouched.
            if (!NetworkUtil.showAlertIfOffline(R.string.error_attendee_data_no_internet)) {
                return;
            }

            BusProvider.post(new ShowSpinner(true));
            EbApiRequest request = EbApiRequest.create(EbApiEndpoint.attendee_data);
            request.useGet();

            // json key, each value is a json blob, store each set of data
            final Map<String, Object> map = new HashMap<>();
            map.put("profile_user_id", userId);
            request.setParams(map);
            request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onResult(boolean successful, final JSONObject response) {
                    // The spinner is hidden on failure too; a failed request stores nothing and
                    // does not save a sync time.
                    BusProvider.post(new ShowSpinner(false));

                    if (successful) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                storeAuxData(response);
                                // Runs after storeAuxData returns, even when some keys were
                                // skipped, so the sync time is saved for a partly stored response.
                                saveSyncTime();
                                BusProvider.post(new RefreshDetailSections());
                            }
                        }).start();
                    }
                }
            });
            request.execute();
        }
    }

    public void sync() {
        loadSyncState();
        fetchAttendeeData();
    }

    public void saveSyncTime() {
        new AttendeeSyncTime(userId).save();
    }

    public void storeAuxData(JSONObject response) {
        // each key in the top level json is a category of data
        for (Iterator<String> iter = response.keys();iter.hasNext();) {
            String key = iter.next();

            try {
                // A value that is not a JSON object throws here; only that key is logged and
                // skipped, and the loop goes on with the rest.
                new AuxAttendeeData(userId, key, response.getJSONObject(key)).save();
            } catch (JSONException e) {
                Log.verbose("AuxAttendeeSyncApi", e.getMessage());
            }
        }
    }
}
