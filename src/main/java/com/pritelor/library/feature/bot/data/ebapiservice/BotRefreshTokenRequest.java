/*
 * Refresh form of the token call. It sends the stored refresh token and current token from the
 * event preferences of dbName, and the base class overwrites both with the reply. Values that were
 * never stored are sent as empty strings.
 */
package com.pritelor.library.feature.bot.data.ebapiservice;

import android.content.Context;

import com.selbero.azimov.interfaces.Preference;

import java.util.Map;

/**
 * Retrieve a new authentication token
 */
class BotRefreshTokenRequest extends BotAuthRequest {

    BotRefreshTokenRequest(Context context) {
        super(context);
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        Preference preferences = preferenceHelper.getEventPreference(dbName);
        String refresh = preferences.getString("chat_bot_refresh_token", "");
        String token = preferences.getString("chat_bot_token", "");

        // add the params
        params.put("refresh", refresh);
        params.put("token", token);
        return params;
    }

}
