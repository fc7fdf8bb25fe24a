package com.pritelor.gimbal.config;

import android.text.TextUtils;

import com.pritelor.core.util.Log;
import com.pritelor.gimbal.R$bool;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.PrefsGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Gimbal Config class
 */
public class GimbalConfig {

    private static final String logTag = GimbalConfig.class.getSimpleName();

    /**
     * Load minimum security patch configuration of android
     *
     * @return a map of minimum security patch date with rule by sdk
     */
    public static HashMap<Integer, Date> loadMinimumSecurityPatchDates() {
        // Maps SDK level to minimum security patch date. Entries failing any check are dropped, so
        // the map can be empty.
        HashMap<Integer, Date> map = new HashMap<>();

        try {
            // When the setting is absent, the default yields one entry: sdk 23 maps to 2016-03-01.
            // A malformed array string throws here and leaves the map empty.
            JSONArray origin = new JSONArray(
                Settings.getStringOrDefault("CONFIG_beacon_gimbal_android_minimum_security_patch", "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"));
            SimpleDateFormat nonLenientSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            nonLenientSDF.setLenient(false);
            for (int i = 0, len = origin.length(); i < len; i++) {
                JSONObject jso = origin.optJSONObject(i);
                if (jso != null) {
                    // optInt gives 0 for a missing or non-numeric "sdk", and the > 0 check drops
                    // that entry. A missing "security_patch" becomes "" and is dropped by the
                    // isEmpty check.
                    int sdk = jso.optInt("sdk");
                    if (sdk > 0) {
                        String dateStr = jso.optString("security_patch");
                        if (!TextUtils.isEmpty(dateStr)) {
                            Date date = null;
                            // A date that fails to parse is logged and skipped, and the other
                            // entries still load.
                            try {
                                date = nonLenientSDF.parse(dateStr);
                            } catch (Exception e) {
                                Log.logMessageWithThrowable(logTag, Log.getCallerMethodName(), e);
                            }
                            if (date != null) {
                                // If an sdk appears twice, the later entry overwrites the earlier
                                // one.
                                map.put(sdk, date);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.logMessageWithThrowable(logTag, Log.getCallerMethodName(), e);
        }

        return map;
    }

    /**
     * Check if we requires Bluetooth to enable
     * @return true if required, false if not
     */
    public static boolean isBluetoothRequired() {
        // Defaults to true when the setting is not configured.
        return Settings.getBoolean("CONFIG_beacon_gimbal_bluetooth_required", true);
    }

    /**
     * Whether the Terms of Service has been accepted or not, uses a preference to store the individual flag
     * @return true if already accepted, false if not
     */
    public static boolean isTermsOfServiceAccepted() {
        // A stored preference wins. The boolean resource is only the default until a value has
        // been saved.
        return PrefsGlobal.getInstance().getBoolean(
            "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
            Controller.getAppContext().getResources().getBoolean(R$bool.gimbal_tos_accepted));
    }
}
