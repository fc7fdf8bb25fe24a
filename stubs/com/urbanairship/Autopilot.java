// Stand-in for the Urban Airship push SDK (push service; the version the code calls is not served): the app's hook that gives the configuration and wires listeners once the SDK is ready.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class Autopilot implements UAirship.OnReadyCallback {
    /** The application meta-data entry that names the app's Autopilot class. */
    static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    /**
     * Takes off with the Autopilot class that the manifest names: its options, then its
     * onAirshipReady. Nothing happens when the SDK flies already in this application or no class is named.
     */
    public static void automaticTakeOff(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (UAirship.isFlying() && UAirship.shared().application == application) {
            return;
        }
        String className;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            className = null;
        }
        if (className == null) {
            Log.e("Autopilot", "No " + AUTOPILOT_MANIFEST_KEY + " entry in the manifest: not taking off");
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("Autopilot", "Unable to create " + className, e);
            return;
        }
        UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application), autopilot);
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    @Override
    public abstract void onAirshipReady(UAirship airship);
}
