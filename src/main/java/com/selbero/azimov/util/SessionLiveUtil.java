/*
 * Reads session-live timing from config, converting seconds to milliseconds.
 */
package com.selbero.azimov.util;

import com.pritelor.config.CONFIG;

import org.json.JSONObject;

public class SessionLiveUtil {

    public static long getSessionLiveCloseMillis() {
        // A missing key gives Integer.MAX_VALUE seconds, or 2147483647000 ms. The long multiply
        // avoids int overflow.
        return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * 1000L;
    }

    public static long getStreamUpdateFrequency() {
        long updateFrequency = getConfig().optLong("stream_update_frequency", 60) * 1000L;
        // Floors the interval at 2000 ms: a setting of 1 becomes 2000, while the default of 60
        // gives 60000.
        if (updateFrequency < 2000) {
            updateFrequency = 2000;
        }
        return updateFrequency;
    }

    public static long getSessionLiveStartMillis() {
        return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * 1000L;
    }


    private static JSONObject getConfig() {
        return CONFIG.sessionLive();
    }
}
