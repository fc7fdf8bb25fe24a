/*
 * Builds the account for the "eb" provider, either from a login response JSON object or from
 * values already stored elsewhere.
 */
package com.pritelor.core.user;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acccount for core Eventbase services authentication
 */
public class EventbaseAccount extends Account {
    /**
     * Reads "token", "seconds", "refresh" and the nested "user.id", and throws JSONException if
     * any is missing. The expiry is absolute: requestTime 1,000 ms with "seconds" 3600 gives 1,000
     * + 3,600,000 = 3,601,000 ms.
     */
    public EventbaseAccount(JSONObject jsonObject, long requestTime) throws JSONException {
        token = jsonObject.getString("token");
        tokenExpires = requestTime + TimeUnit.SECONDS.toMillis(jsonObject.getInt("seconds"));
        refreshToken = jsonObject.getString("refresh");

        JSONObject userJson = jsonObject.getJSONObject("user");
        userId = userJson.getString("id");
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getTokenExpires() {
        return tokenExpires;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Package-private restore path that takes a numeric user id and keeps it as its decimal
     * string, so 42 becomes "42".
     */
    EventbaseAccount(long userId, String token, String refreshToken, long tokenExpires) {
        this.userId = String.valueOf(userId);
        this.token = token;
        this.refreshToken = refreshToken;
        this.tokenExpires = tokenExpires;
    }

    @Override
    public String getProvider() {
        // This key is used to index accounts in User, so a user holds at most one account of this
        // provider.
        return "eb";
    }
}
