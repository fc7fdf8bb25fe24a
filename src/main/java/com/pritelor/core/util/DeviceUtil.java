package com.pritelor.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The device's Android id, or null when the system has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether the device's security patch level is on or after the given date. Android versions
     * before 6.0 report no patch level, so they never meet one.
     */
    public static boolean meetsSecurityPatch(int sdkInt, Date date) {
        if (sdkInt < Build.VERSION_CODES.M || Build.VERSION.SECURITY_PATCH == null) {
            return false;
        }

        try {
            Date patch = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Build.VERSION.SECURITY_PATCH);
            return patch != null && !patch.before(date);
        } catch (ParseException e) {
            return false;
        }
    }
}
