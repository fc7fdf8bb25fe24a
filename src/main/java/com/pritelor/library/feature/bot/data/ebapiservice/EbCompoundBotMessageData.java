/*
 * Resolves the typed id lists of a bot reply on demand. Each supported type maps to a field name,
 * the config's key map translates that name to a key in the reply's data object, and the JSON
 * array at that key becomes CompoundDataItems holding longs. The key map is fetched once at
 * construction, so a later config reset does not change an existing instance. Types not listed in
 * the switch fall back to the parent class.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.data.CompoundDataItem;
import com.pritelor.library.feature.bot.data.CompoundDataType;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compound message data.
 * Maps the response data from the API to the mobile data types
 */
class EbCompoundBotMessageData extends CompoundBotMessageData {

    private final JSONObject data;
    private final Map<String, String> keyMap;

    EbCompoundBotMessageData(EbBotApiConfig config, JSONObject data) {
        this.data = data;
        this.keyMap = config.getKeyMap();
    }

    @Override
    public List<CompoundDataItem> getItemsOfType(CompoundDataType type) {
        // SESSION and LOCATION use their own methods, which read the array the same way as
        // getItemsForKey, using the "session" and "location" fields.
        switch (type) {
            case SESSION:
                return getSessionItems();
            case LOCATION:
                return getLocationItems();
            case SPEAKER:
                return getItemsForKey("speaker", type);
            case ARTIST:
                return getItemsForKey("artist", type);
            case EXHIBITOR:
                return getItemsForKey("exhibitor", type);
            case ENTITY:
                return getItemsForKey("entity", type);
            default:
                return super.getItemsOfType(type);
        }
    }

    private List<CompoundDataItem> getItemsForKey(String field, CompoundDataType type) {
        List<CompoundDataItem> items = new ArrayList<>();
        String ebField = keyMap.get(field);
        // With no mapping, or an empty one, the result is an empty list rather than null.
        if (Util.isNotEmpty(ebField)) {
            try {
                JSONArray data = this.data.getJSONArray(ebField);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(type, data.getLong(i)));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }
        return items;
    }

    private List<CompoundDataItem> getSessionItems() {
        List<CompoundDataItem> items = new ArrayList<>();
        String ebField = keyMap.get("session");
        // An unmapped "session" field gives an empty list, not null.
        if (Util.isNotEmpty(ebField)) {
            try {
                JSONArray data = this.data.getJSONArray(ebField);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(CompoundDataType.SESSION, data.getLong(i)));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }
        return items;
    }

    private List<CompoundDataItem> getLocationItems() {
        List<CompoundDataItem> items = new ArrayList<>();
        String ebField = keyMap.get("location");
        // The same rules apply for "location": an empty list when unmapped, and a partial list
        // when an element is bad.
        if (Util.isNotEmpty(ebField)) {
            try {
                JSONArray data = this.data.getJSONArray(ebField);
                for (int i = 0; i < data.length(); i++) {
                    items.add(new CompoundDataItem(CompoundDataType.LOCATION, data.getLong(i)));
                }
            } catch (JSONException e) {
                Log.verbose("EbBotDataResponse", e.getMessage());
            }
        }
        return items;
    }

}
