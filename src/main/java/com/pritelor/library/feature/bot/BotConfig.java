package com.pritelor.library.feature.bot;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings-backed Config. It listens for database updates so the cached compound intent map is
 * dropped when data reloads.
 */
public class BotConfig implements Config, Model.OnDatabaseUpdateCompleteListener {
    /**
     * Null means the next getCompoundIntentMap call rebuilds the map from Settings.
     */
    private Map<String, String> compoundIntentMap = null;

    @Override
    public String getIntentSuggestion() {
        return Settings.getString("CONFIG_conversation_bot_intent_suggestion");
    }

    @Override
    public String getIntentFallback() {
        return Settings.getString("CONFIG_conversation_bot_intent_fallback");
    }

    @Override
    public int getIntentFallbackSuggestionCount() {
        // Defaults to 3 suggestions when unset.
        return Settings.getInteger("CONFIG_conversation_bot_intent_fallback_suggestion_count", 3);
    }

    @Override
    public void onDatabaseUpdateComplete() {
        // Clearing the cache instead of rebuilding defers the Settings read until the map is next
        // requested.
        compoundIntentMap = null;
    }

    /**
     * Get the user configured intent map
     * @return The user configured intent map
     */
    @Override
    public Map<String, String> getCompoundIntentMap() {
        if (compoundIntentMap == null) {
            JSONObject compoundSuggestions = Settings.getJsonObject("CONFIG_conversation_bot_compound_intent_map");
            // Each JSON key becomes a map key with its value as a string.
            Iterator<String> keys = compoundSuggestions.keys();
            Map<String, String> map = new HashMap<>();
            // If getString throws, entries read so far are kept and cached. The remaining keys
            // stay missing until the next database update clears the cache.
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, compoundSuggestions.getString(key));
                }
            } catch (JSONException e) {
                Log.verbose("BotConfig", e.getMessage());
            }
            compoundIntentMap = map;
        }
        return compoundIntentMap;
    }

    /**
     * Get the configured message for an invalid action
     * @return the configured message for an invalid action
     */
    @Override
    public String getInvalidActionMessage() {
        // Each message is looked up by its SEMANTICS key, with the string resource of the same
        // name passed alongside.
        return Settings.getStringFromResource("SEMANTICS_conversation_bot_invalid_action_message",
                R.string.SEMANTICS_conversation_bot_invalid_action_message);
    }

    /**
     * Get the configured message for an TBA Datetime inside a bot message
     * @return the configured message for an TBA Datetime
     */
    @Override
    public  String getSessionTbaDatetimeMessage(){
        return Settings.getStringFromResource("SEMANTICS_bot_session_is_tba_datetime",
                R.string.SEMANTICS_bot_session_is_tba_datetime);
    }

    /**
     * Get the configured message for an invalid compound item
     * @return the configured message for an invalid compound item
     */
    @Override
    public String getInvalidCompoundMessage() {
        return Settings.getStringFromResource("SEMANTICS_conversation_bot_invalid_compound_message",
                R.string.SEMANTICS_conversation_bot_invalid_compound_message);
    }

    @Override
    public String getHintMessage() {
        return Settings.getStringFromResource("SEMANTICS_conversation_bot_hint_message",
            R.string.SEMANTICS_conversation_bot_hint_message);
    }

    @Override
    public boolean isTimezoneAlwaysHidden() {
        return CONFIG.alwaysHideTimezone();
    }

    @Override
    public String getDefaultSemantics() {
        return SEMANTICS.venueNameFallback();
    }
}
