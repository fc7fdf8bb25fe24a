/*
 * Supplies the map from bot field names such as "speaker" to the keys in a reply's data object
 * that hold their ids. It reads the settings entry of the same name and falls back to the bundled
 * string resource. The map is built on first use and cached in a volatile field. A finished
 * database update clears the cache, so the next call rebuilds the map from the current settings.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EbBotApiConfig implements Model.OnDatabaseUpdateCompleteListener {

    private volatile Map<String, String> keyMap = null;

    public Map<String, String> getKeyMap() {
        Map<String, String> result = keyMap;
        if (result == null) {
            // Defaults
            JSONObject defaultEventInfo = new JSONObject();
            try {
                String defaultKeyMapJson = Controller.getAppContext().getString(R.string.CONFIG_conversation_bot_data_key_map_eventbase);
                defaultEventInfo = new JSONObject(defaultKeyMapJson);
            } catch (JSONException e) {
                Log.verbose("EbBotApiConfig", e.getMessage());
            }

            JSONObject jsonObject = Settings.getJsonObjectOrDefault("CONFIG_conversation_bot_data_key_map_eventbase", defaultEventInfo);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> temp = new HashMap<>();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    temp.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                // The copy stops at the exception, but the keys read so far are still cached.
                Log.verbose("EbBotApiConfig", e.getMessage());
            }
            keyMap = temp;
            result = temp;
        }

        return result;
    }

    @Override
    public void onDatabaseUpdateComplete() {
        keyMap = null;
    }


}
