/*
 * Keeps an in-memory map from ticket id to TicketStatus and refreshes it from the configured
 * ticket status URL at most once per sync window. refresh sends a GET through ApiRequest, and its
 * listener parses the "schedule" array into a new map. On the main thread it then swaps that map
 * in and posts TicketStatusUpdate on the bus, so readers of getStatus know to read again.
 * getInstance returns one shared instance.
 */
package com.selbero.azimov.services;

import android.graphics.Color;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.TicketStatusUpdate;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic Api to get Ticket Data.
 */
public class TicketApi {

    private HashMap<String, TicketStatus> statuses = new HashMap<>();
    private String url = API.ticketStatusUrl();

    /**
     * Starts at -1 so the first throttle check passes.
     */
    private long lastFetchTime = -1;
    private long refreshIntervalSeconds = CONFIG.ticketSyncWindow();

    private boolean shouldRefresh() {
        long currentTime = System.currentTimeMillis();

        // The window is in seconds, so 300 becomes 300000 ms. The fetch time is recorded as soon
        // as the check passes, before the request runs, so a failed request still waits a full
        // window.
        if (currentTime - lastFetchTime > refreshIntervalSeconds * 1000L) {
            lastFetchTime = currentTime;
            return true;
        }

        return false;
    }

    // singleton instance
    private static TicketApi instance;

    public static TicketApi getInstance() {

        // Created on first call.
        if (instance == null) {
            instance = new TicketApi();
        }

        return instance;
    }

    /**
     * Returns null for an unknown id or before the first successful refresh.
     */
    public TicketStatus getStatus(String id) {

        return statuses.get(id);
    }

    public void refresh() {

        // A null URL from configuration turns fetching off.
        if (url == null) {
            return;
        }

        if (shouldRefresh()) {

            ApiRequest request = ApiRequest.create(Controller.getAppContext(), url);
            request.useGet();

            request.setJsonObjectListener((success, response) -> {

                // A failed or empty response leaves the current map unchanged.
                if (!success || response == null) {
                    return;
                }

                JSONArray schedule = response.optJSONArray("schedule");

                if (schedule == null) return;

                // Filled separately and swapped in whole, so readers never see a half-built map.
                final HashMap<String, TicketStatus> statuses = new HashMap<>();

                for (int index = 0; index < schedule.length(); index++) {

                    try {
                        JSONObject item = schedule.getJSONObject(index);
                        String id = item.getString("id");
                        String detailPictureUrl = item.getString("detail_picture_url");
                        String title = item.getString("title");
                        String color = item.getString("color");
                        String ticketUrl = item.getString("url");

                        // parseColor throws IllegalArgumentException for an unrecognised colour
                        // string. That error and a missing JSON field both skip and log just this
                        // item, and the loop goes on.
                        int parsedColor = Color.parseColor(color);

                        statuses.put(id, new TicketStatus(detailPictureUrl, title, parsedColor, ticketUrl));
                    } catch (JSONException | IllegalArgumentException e) {

                        Log.verbose("TicketApi", e.getMessage());
                    }
                }

                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty schedule array replaces the map with an empty one.
                        TicketApi.this.statuses = statuses;

                        BusProvider.post(new TicketStatusUpdate());
                    }
                });
            });

            request.execute();
        }
    }
}
