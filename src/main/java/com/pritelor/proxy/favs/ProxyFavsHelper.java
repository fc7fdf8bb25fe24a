/*
 * Translates favorites between local types, the JSON exchanged with a favorites proxy service, and
 * local SQLCipher tables. The config supplies which type codes may sync and whether pushing is on.
 * createRequestJson and parseResponse turn request items into JSON and responses into grouped
 * response objects, both using the same two-way code mapping in typeFromCode and codeForType.
 * deleteFavorites clears one type's favorites table while sparing given serials and, for events,
 * the sessions that getRegisteredSessions finds registered. Per-item JSON errors and database
 * errors are logged and skipped rather than thrown.
 */
package com.pritelor.proxy.favs;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.StringUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyFavsHelper {

    private static final String TAG = "ProxyFavsHelper";

    /**
     * Source of the sync type list and the push flag; it is read on each call rather than cached
     * here.
     */
    private final ProxyConfig config;

    public ProxyFavsHelper(ProxyConfig config) {
        this.config = config;
    }

    /**
     * Get the favorite sync types we're allowing to sync
     */
    public Set<FavoriteSyncApi.FavoriteObjectType> getFavoriteTypes() {

        // A set, so a code listed twice in the config yields its type once; e.g. ["e", "x", "e",
        // "a"] gives {event, attendee}, with "x" logged as unknown.
        Set<FavoriteSyncApi.FavoriteObjectType> types = new HashSet<>();

        JSONArray favTypesArray = config.getFavoriteTypesToSync();

        for (int i = 0; i < favTypesArray.length(); i++) {
            // Each entry has its own try, so one unreadable entry is logged and skipped without
            // ending the loop.
            try {
                String code = favTypesArray.getString(i);
                FavoriteSyncApi.FavoriteObjectType type = typeFromCode(code);
                if (type == null) {
                    Log.verbose(TAG, "getFavTypes: unable to find favorite " +
                            "type for: " + code);
                } else {
                    types.add(type);
                }

            } catch (JSONException e) {
                Log.verbose(TAG, "getFavTypes: " + e.getMessage());
            }
        }

        return types;
    }

    /**
     * Whether our favorites need to be pushed to the server
     */
    public Boolean isSyncEnabled() {
        return config.getPushFavoritesToEb();
    }

    /**
     * Create a request json given the favorite items
     *
     * @param ssoId    - sso id if exists
     * @param ssoToken - sso token if exists
     * @param items    - items to sync
     * @return JSONObject of request
     */
    public JSONObject createRequestJson(String ssoId,
                                        String ssoToken,
                                        List<ProxyFavsRequestItem> items) {
        JSONObject requestJson = new JSONObject();

        try {

            // sso details
            requestJson.put("sso_id", ssoId);
            // The token key is left out when the token is null or empty, while sso_id is always
            // put; with org.json, putting a null id removes the key.
            if (Util.isNotEmpty(ssoToken)) {
                requestJson.put("sso_token", ssoToken);
            }

            // create items json object
            JSONArray favoritesJson = new JSONArray();
            for (ProxyFavsRequestItem item : items) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("object_id", item.getObjectId());
                // The type goes out as its short code from codeForType, e.g. index becomes "et",
                // so the server sees the same codes that typeFromCode reads back.
                jsonObject.put("type", codeForType(item.getType()));
                jsonObject.put("subtype", item.getSubtype());
                jsonObject.put("timestamp", item.getTimestamp());
                // The int value is sent as a string, e.g. 1 becomes "1"; parseResponse reads value
                // back with getInt.
                jsonObject.put("value", String.valueOf(item.getValue()));

                favoritesJson.put(jsonObject);
            }

            requestJson.put("data", favoritesJson);

        } catch (JSONException e) {
            // On a JSON error the partly built object is still returned, so "data" may be missing
            // if the failure came before it was put.
            Log.verbose(TAG, "createRequestJson: " + e.getMessage());
        }

        return requestJson;
    }

    /**
     * Parse the proxy favs response
     */
    public ProxyFavsResponse parseResponse(JSONObject responseJson) throws JSONException {

        // optString with a null fallback yields null, not an empty string, when the key is absent;
        // error_code defaults to 0, and a missing "data" array gives an empty map.
        String requestId = responseJson.optString("request_id", null);
        String msg = responseJson.optString("msg", null);
        // check if an error block code exists
        int responseErrorCode = responseJson.optInt("error_code", 0);
        // parse the data items
        JSONArray array = responseJson.optJSONArray("data");
        // to return
        Map<FavoriteSyncApi.FavoriteObjectType, List<ProxyFavsResponse.FavItem>> itemsByType = new HashMap<>();
        if (array != null) {

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    FavoriteSyncApi.FavoriteObjectType type =
                            typeFromCode(jsonObject.getString("type"));

                    // Items with an unknown type code are dropped without logging, unlike
                    // malformed items, which the catch below logs.
                    if (type == null) {
                        continue;
                    }

                    String objectId = jsonObject.getString("object_id");
                    // optString without a fallback gives an empty string for an absent timestamp,
                    // which falls through to the current time.
                    String dateString = jsonObject.optString("timestamp");
                    Date date;
                    if (Util.isNotEmpty(dateString)) {
                        date = DateUtil.parseIso8601(dateString);
                    } else {
                        date = new Date();
                    }
                    // A missing object_id or value throws, and the catch drops only this item.
                    int value = jsonObject.getInt("value");
                    int errorCode = jsonObject.optInt("error_code", 0);

                    // Groups items per type, creating each list on first use; e.g. two events and
                    // one venue give {event: [2 items], venue: [1 item]}.
                    List<ProxyFavsResponse.FavItem> items = itemsByType.get(type);
                    if (items == null) {
                        items = new ArrayList<>();
                        itemsByType.put(type, items);
                    }

                    items.add(new ProxyFavsResponse.FavItem(objectId, type, date, value, errorCode));
                } catch (JSONException e) {
                    Log.verbose(TAG, "parseResponse: error parsing response item: " + e.getMessage());
                }
            }
        }

        return new ProxyFavsResponse(requestId, itemsByType, msg, responseErrorCode);
    }

    /**
     * Map an object code to its favorite type
     */
    public FavoriteSyncApi.FavoriteObjectType typeFromCode(String code) {

        // Null, empty and unknown codes all map to null, which callers treat as a code to skip.
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        switch (code) {
            case "e":
                return FavoriteSyncApi.FavoriteObjectType.event;
            case "et":
                return FavoriteSyncApi.FavoriteObjectType.index;
            case "a":
                return FavoriteSyncApi.FavoriteObjectType.attendee;
            case "v":
                return FavoriteSyncApi.FavoriteObjectType.venue;
            default:
                return null;
        }
    }

    /**
     * Get the object code for type
     */
    public String codeForType(FavoriteSyncApi.FavoriteObjectType type) {
        // Inverse of typeFromCode. A null type throws NullPointerException from the switch, and a
        // type outside these four gives null, which leaves the request item without a type key.
        switch (type) {
            case index:
                return "et";
            case event:
                return "e";
            case venue:
                return "v";
            case attendee:
                return "a";
            default:
                return null;
        }
    }

    /**
     * Delete favorites for given type
     */
    public void deleteFavorites(FavoriteSyncApi.FavoriteObjectType type,
                                SQLiteDatabase favoritesDatabase, SQLiteDatabase eventDatabase, String pid, Set<String> serials) {

        // Serials to keep are collected in a new set, so adding registered sessions leaves the
        // caller's set unchanged.
        Set<String> potentialRegisteredSessions = new HashSet<>();
        if (serials != null) {
            potentialRegisteredSessions.addAll(serials);
        }

        // Only event favorites have registered sessions to protect; other types keep only the
        // given serials.
        if (type == FavoriteSyncApi.FavoriteObjectType.event) {
            // query for registered sessions, which always remain favorites
            Set<String> registered = getRegisteredSessions(favoritesDatabase, eventDatabase, pid);
            potentialRegisteredSessions.addAll(registered);
        }

        // how to modify the query to prevent deleting registered sessions
        String where = null;
        // With nothing to keep, where stays null and delete removes every row of the table;
        // otherwise e.g. {12, 34} gives "serial NOT IN (12,34)", in set iteration order.
        if (!potentialRegisteredSessions.isEmpty()) {
            where = "serial NOT IN (" + TextUtils.join(",", potentialRegisteredSessions) + ")";
        }

        // A type without a table leaves table null and deletes nothing.
        String table = null;

        // get the table for this type
        switch (type) {
            case event:
                table = "EventFavorites";
                break;
            case venue:
                table = "VenueFavorites";
                break;
            case index:
                table = "IndexFavorites";
            break;
            case attendee:
                table = "AttendeeFavorites";
            break;
            default:
                break;
        }

        // delete from db
        if (table != null) {
            try {
                // Errors are logged and swallowed, so the caller cannot tell whether any rows were
                // removed.
                favoritesDatabase.delete(table, where, null);
            } catch (SQLiteException | IllegalStateException e) {
                Log.verbose(TAG, "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: " + e.getMessage());
            }
        }
    }

    /**
     * get a list of registered session serials
     * so we can exclude them from active_only favs if needed
     */
    public Set<String> getRegisteredSessions(SQLiteDatabase favoritesDatabase, SQLiteDatabase eventDatabase, String pid) {
        Set<String> serials = new HashSet<>();
        Cursor favoritesCursor = null;
        Cursor eventsCursor = null;

        try {

            // First step: serials of this pid's favorites whose active column is non-zero.
            favoritesCursor = favoritesDatabase.query(
                    "EventFavorites",
                    new String[]{"serial"},
                    "pid = ? AND active <> 0",
                    new String[]{pid},
                    null, null, null);

            List<String> serialList = new ArrayList<>();
            while (favoritesCursor.moveToNext()) {
                // Serials are read as longs and turned into decimal strings, the same form
                // deleteFavorites joins into its NOT IN list.
                serialList.add(String.valueOf(favoritesCursor.getLong(0)));
            }

            // With no active favorites the event query is skipped and an empty set comes back.
            if (!serialList.isEmpty()) {
                // Second step: of those serials, keep the events in the event database whose
                // registration_requirement is non-zero.
                eventsCursor = eventDatabase.query(
                        "event",
                        new String[]{"serial"},
                        "registration_requirement <> 0 AND serial IN (" + StringUtil.join(serialList, ",") + ")",
                        null,
                        null, null, null);

                while (eventsCursor.moveToNext()) {
                    serials.add(String.valueOf(eventsCursor.getLong(0)));
                }
            }

        } catch (SQLiteException | IllegalStateException e) {
            // On error the serials gathered so far are returned, possibly none.
            Log.verbose(TAG, "getRegisteredSessions: " + e.getMessage());
        } finally {
            // Both cursors are closed whether or not the queries succeeded; either may still be
            // null here.
            DatabaseUtil.closeQuietly(favoritesCursor);
            DatabaseUtil.closeQuietly(eventsCursor);
        }

        return serials;
    }
}
