package com.selbero.azimov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Network related utilities.
 */
public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getName();

    /**
     * Get the type of the active network.
     *
     * @param context the context to use for the system service.
     * @return the type of the active network.
     */
    public static int getActiveNetworkType(Context context) {
        // Call only while a network is active, because getActiveNetworkInfo returns null when none
        // is.
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni.getType();
    }

    /**
     * Checks if the wifi network is active
     *
     * @param context the context to use for the system service
     * @return true if wifi
     */
    public static boolean isWifi(Context context) {
        // Needs an active network, just as getActiveNetworkType does.
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks if the hmac key has been provided in the shared prefs
     */
    public static boolean hasHmacConfig() {
        String hmacKey = loadHmacKey();
        String localKey = Controller.getAppContext().getString(R.string.api_hmac_key_local);

        // Both the stored key and the local resource key must be non-empty, so a cleared key
        // counts as missing.
        return !TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(localKey);
    }

    /**
     * Shows an alert if there is no connection.
     *
     * @return true if there is a connection, false if not and an alert was shown
     */
    public static boolean isInternetRequired() {
        return showAlertIfOffline(R.string.internet_connection_required);
    }

    /**
     * @see android.net.ConnectivityManager#getActiveNetworkInfo()
     */
    public static boolean isOnline() {
        final Context c = Controller.getAppContext();

        boolean _isOnline = false;

        if (c != null) {
            final ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                // A connecting network also counts as online. A null app context or no active
                // network gives false.
                _isOnline = activeNetwork.isConnectedOrConnecting();
            }
        }

        return _isOnline;
    }

    /**
     * Signs a message with the currently stored HMAC key.
     */
    public static String signWithHmac(String message) {

        // Call only when hasHmacConfig is true. The stored value must be "version:::key" with a
        // numeric version, e.g. "1:::abc" signs with HmacSHA256 using "abc" followed by the local
        // key. A non-numeric version throws NumberFormatException.
        String hmac = loadHmacKey();
        String localKey = Controller.getAppContext().getString(R.string.api_hmac_key_local);

        String[] parts = hmac.split(":::");

        String algoVersion = parts[0];
        String algorithm = getHmacAlgorithm(algoVersion);

        String key = parts[1] + localKey;

        try {
            return MathUtil.hmac(key, message, algorithm);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.verbose(TAG, "Error generating HMAC key: " + e.getMessage());
            // On failure the unsigned message itself is returned.
            return message;
        }
    }

    /**
     * Shows an alert if there is no connection.
     *
     * @return true if there is a connection, false if not and an alert was shown
     */
    public static boolean showAlertIfOffline(int errorText) {
        boolean isOnline = isOnline();

        if (!isOnline) {
            AlertUtil.newToastBuilder()
                    .setText(errorText)
                    .setDuration(IAlertBuilder.Duration.SHORT)
                    .show();
        }

        return isOnline;
    }

    /**
     * Clears the current HMAC key in SharedPrefs.
     */
    public static void clearHmacKey() {
        // Stores an empty string rather than removing the entry; loadHmacKey and hasHmacConfig
        // treat an empty and a missing key alike.
        Prefs.getDefault().putString("PREF_EB_API_HMAC_KEY", "");
    }

    /**
     * @param hmacKey the key to save, in the format of 'ALGO VERSION':::'KEY VALUE'
     */
    public static void saveHmacKey(String hmacKey) {
        Prefs.getDefault().putString("PREF_EB_API_HMAC_KEY", hmacKey);
    }

    /**
     * @param algoVersion the algo version from the key, which must be numeric.
     * @return the hmac algorithm string; only one algorithm is supported.
     */
    private static String getHmacAlgorithm(String algoVersion) {
        // Only checks that the version is numeric; every version maps to HmacSHA256.
        Integer.parseInt(algoVersion);
        return "HmacSHA256";
    }

    protected static String loadHmacKey() {
        return Prefs.getDefault().getString("PREF_EB_API_HMAC_KEY", "");
    }
}
