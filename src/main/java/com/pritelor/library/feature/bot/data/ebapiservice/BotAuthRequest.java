/*
 * Base for the two chat bot token calls: each posts JSON to the live_authenticate endpoint. On
 * reply, it parses the body for "token" and "refresh" and stores both in the event preferences of
 * dbName before the caller's listener runs. Subclasses supply only the request parameters, and
 * callers then read the stored tokens back from those preferences.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.pritelor.core.model.PreferenceHelper;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic call to retrieve an authentication token
 */
abstract class BotAuthRequest extends EbApiRequest {

    protected final PreferenceHelper preferenceHelper = new PreferenceHelper();

    BotAuthRequest(Context context) {
        super(context, EbApiEndpoint.live_authenticate);
    }

    @Override
    public void execute() {
        // replace the string result listener; the caller's is kept per call, so a second execute
        // wraps the wrapper instead of calling itself
        final OnStringListener previousListener = listener;
        listener = (success, result, statusCode) -> {
            // The caller sees success only if the request succeeded and both tokens were parsed
            // and stored. The raw result and status code are passed through unchanged either way.
            boolean finalSuccess = success && saveTokens(dbName, result);
            if (previousListener != null) {
                previousListener.onStringResult(finalSuccess, result, statusCode);
            }
        };
        super.execute();
    }

    private boolean saveTokens(String pid, String result) {
        // An empty or null body counts as failure without parsing. A body missing "token" or
        // "refresh" makes getString throw before any putString, so neither key is written.
        boolean success = Util.isNotEmpty(result);
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String token = jsonObject.getString("token");
                String refresh = jsonObject.getString("refresh");

                Preference preferences = preferenceHelper.getEventPreference(pid);
                preferences.putString("chat_bot_token", token);
                preferences.putString("chat_bot_refresh_token", refresh);
            } catch (JSONException e) {
                success = false;
            }
        }
        return success;
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection connection)
            throws IOException {
        connection.setRequestProperty("Content-Type", "application/json");
        // The header is set before the base preparation runs.
        return super.prepareRequest(connection);
    }
}
