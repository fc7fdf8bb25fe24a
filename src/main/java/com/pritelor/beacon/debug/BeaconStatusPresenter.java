/*
 * Builds the rows for the beacon status screen on a background thread and sends them to the view.
 * The rows begin with a "Global Settings" section of six checks. A section is added for Aruba and
 * then one for Gimbal, each only if that module's class can be loaded. Each module section checks
 * device support with isSupported. A supported device then gets a Bluetooth LE row and security
 * patch rows, built by addPatchItems from JSON that parsePatchDates reads. An unsupported device
 * instead gets rows showing the device and version lists it was checked against.
 */
package com.pritelor.beacon.debug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconDelegateManager;
import com.pritelor.config.CONFIG;
import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.util.DeviceUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load and present status information about the beacon configuration
 */
class BeaconStatusPresenter extends MvpPresenter<IMvpLceView<List<Object>>> {

    /**
     * @return {@code true} if the device can use bluetooth le
     */
    private boolean hasBluetoothLe() {

        // Asks the package manager of the app-wide Controller whether the hardware reports the
        // Bluetooth LE feature. This is a hardware check, not whether Bluetooth is on.
        return Controller
                .getInstance()
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * @return {@code true} if the Aruba module is part of the build
     */
    private boolean hasArubaDelegate() {

        try {
            // A module is taken as present when its class loads by name. Class.forName throws
            // rather than returning null, so a missing class reaches the catch and gives false.
            Class<?> aClass = Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate");
            return aClass != null;
        } catch (ClassNotFoundException ignored) {
        }

        return false;
    }

    /**
     * @return {@code true} if the Gimbal module is part of the build
     */
    private boolean hasGimbalDelegate() {

        try {
            Class<?> aClass = Class.forName("com.pritelor.gimbal.GimbalBeaconDelegate");
            return aClass != null;
        } catch (ClassNotFoundException ignored) {
        }

        return false;
    }

    /**
     * Load the beacon status
     */
    @SuppressLint("StaticFieldLeak")
    void loadStatus() {

        // doInBackground runs off the main thread and builds the whole list. onPostExecute then
        // runs on the main thread, so the view is only touched there. The "" passed to execute is
        // not read.
        new AsyncTask<Object, Object, List<Object>>() {

            @Override
            protected void onPostExecute(List<Object> o) {

                super.onPostExecute(o);

                // The view may have detached while the checks ran. In that case the result is
                // dropped, not delivered.
                IMvpLceView<List<Object>> view = getView();
                if (view != null) {
                    view.showData(o);
                }
            }

            @Override
            protected List<Object> doInBackground(Object... params) {

                List<Object> out = new ArrayList<>();

                // The global section always comes first, so the list is never empty and its first
                // row is a header.
                out.add(new BeaconStatusHeader("Global Settings"));

                BeaconDelegateManager bdm = Product.getInstance()
                        .getAppComponent(BeaconComponent.class)
                        .getBeaconDelegateManager();

                // These four checks are done once and reused. The Bluetooth LE result is shared by
                // both module sections.
                boolean deviceBluetoothEnabled = Util.isBluetoothEnabled();
                boolean bluetoothLe = hasBluetoothLe();
                boolean hasGimbalDelegate = hasGimbalDelegate();
                boolean hasArubaDelegate = hasArubaDelegate();

                // The subtitle shows the config key name rather than its value. The tick shows
                // whether the flag is on.
                out.add(new BeaconStatusItem("Beacon config", "CONFIG_beacon_all_enable", CONFIG.beaconAllEnable()));
                out.add(new BeaconStatusItem("Beacon service", bdm.isBluetoothEnabled() ? "Service(s) setup" : "No services setup", bdm.isBluetoothEnabled()));
                out.add(new BeaconStatusItem("Gimbal beacons", hasGimbalDelegate ? "Gimbal included in the build" : "Gimbal not in the build", hasGimbalDelegate));
                out.add(new BeaconStatusItem("Aruba beacons", hasArubaDelegate ? "Aruba included in the build" : "Aruba not in the build", hasArubaDelegate));
                out.add(new BeaconStatusItem("Device Bluetooth", deviceBluetoothEnabled ? "Enabled" : "Disabled", deviceBluetoothEnabled));
                out.add(new BeaconStatusItem("Location alerts", bdm.isScanning() ? "User enabled" : "User disabled", bdm.isScanning()));

                // The Aruba section appears only when its delegate class is in the build. It
                // always comes before the Gimbal section.
                if (hasArubaDelegate) {
                    out.add(new BeaconStatusHeader("Aruba Settings"));

                    out.add(new BeaconStatusItem("Aruba config", "CONFIG_beacon_meridian_enable", Settings.getBoolean("CONFIG_beacon_meridian_enable", false)));

                    String appKey = Settings.getString("AUTH_meridian_app_key");
                    // An app key counts as set when it is neither null nor empty. The key text
                    // itself is shown as the subtitle.
                    out.add(new BeaconStatusItem("AUTH_meridian_app_key", appKey, !TextUtils.isEmpty(appKey)));

                    out.add(new BeaconStatusItem("Internet access", NetworkUtil.isOnline() ? "Connected" : "No connection", NetworkUtil.isOnline()));

                    // handle supported devices
                    String supportedDevices = Settings.getString("CONFIG_beacon_meridian_android_devices");
                    // A missing value falls back to an empty string, which isSupported treats as
                    // no denied versions.
                    String supportedDevicesVersions = Settings.getStringOrDefault("CONFIG_beacon_meridian_android_denied_os_versions", "");
                    boolean supported = BeaconStatusPresenter.this.isSupported(supportedDevices, supportedDevicesVersions);

                    out.add(new BeaconStatusItem(
                            "Android version (" + Build.VERSION.SDK_INT + ")",
                            supported ? "Supported" : "Not supported",
                            supported
                    ));

                    // Bluetooth LE and patch rows are only added for supported devices. Otherwise
                    // three failed rows show the lists and device model that were compared.
                    if (supported) {
                        out.add(new BeaconStatusItem("Bluetooth Low Energy", bluetoothLe ? "Supported" : "Not supported", bluetoothLe));

                        // When the setting is absent, a default JSON array holding a single entry,
                        // for SDK 23, is used.
                        String configString = Settings.getStringOrDefault("CONFIG_beacon_meridian_android_minimum_security_patch", "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]");
                        BeaconStatusPresenter.this.addPatchItems(out, configString);
                    } else {
                        out.add(new BeaconStatusItem("Supported android devices", supportedDevices, false));
                        out.add(new BeaconStatusItem("Android device name", Build.MODEL, false));
                        out.add(new BeaconStatusItem("Supported android versions", supportedDevicesVersions, false));
                    }
                }

                // The Gimbal section follows the same steps as the Aruba one. Only the setting
                // keys differ, and here the device lists come from CONFIG rather than Settings.
                if (hasGimbalDelegate) {

                    out.add(new BeaconStatusHeader("Gimbal Settings"));

                    out.add(new BeaconStatusItem("Gimbal config", "CONFIG_beacon_gimbal_all_enable", Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", false)));

                    String appKey = Settings.getString("AUTH_gimbal_api_key");
                    out.add(new BeaconStatusItem("AUTH_gimbal_api_key", appKey, !TextUtils.isEmpty(appKey)));

                    // Unlike the Aruba keys, the geofence attribute falls back to "UA_Geofence",
                    // so it only shows as failed if the setting is stored as empty.
                    String geofenceAttribute = Settings.getStringOrDefault("CONFIG_beacon_geofence_attribute", "UA_Geofence");
                    out.add(new BeaconStatusItem("CONFIG_beacon_geofence_attribute", geofenceAttribute, !TextUtils.isEmpty(geofenceAttribute)));

                    // handle supported devices
                    String supportedDevices = CONFIG.beaconAndroidDevices();
                    String supportedDevicesVersions = CONFIG.beaconAndroidDeniedOsVersions();
                    boolean supported = BeaconStatusPresenter.this.isSupported(supportedDevices, supportedDevicesVersions);

                    out.add(new BeaconStatusItem(
                            "Android version (" + Build.VERSION.SDK_INT + ")",
                            supported ? "Supported" : "Not supported",
                            supported
                    ));

                    if (supported) {
                        out.add(new BeaconStatusItem("Bluetooth Low Energy", bluetoothLe ? "Supported" : "Not supported", bluetoothLe));

                        String configString = Settings.getStringOrDefault("CONFIG_beacon_gimbal_android_minimum_security_patch", "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]");
                        BeaconStatusPresenter.this.addPatchItems(out, configString);
                    } else {
                        out.add(new BeaconStatusItem("Supported android devices", supportedDevices, false));
                        out.add(new BeaconStatusItem("Android device name", Build.MODEL, false));
                        out.add(new BeaconStatusItem("Supported android versions", supportedDevicesVersions, false));
                    }
                }

                // The finished list is handed to onPostExecute. It is never null.
                return out;
            }
        }.execute("");
    }

    /**
     * supportedDevicesVersions is used as a list of denied OS releases. A device fails if its
     * Build.VERSION.RELEASE appears in that list. Otherwise it passes if there is no device list,
     * or if its model starts with one of the listed prefixes. For example, versions "6.0,7.0" on
     * release "6.0" gives false. Versions "7.0" with devices "SM-,Pixel" on model "Pixel 3" gives
     * true.
     */
    private boolean isSupported(String supportedDevices, String supportedDevicesVersions) {

        // An empty or null string becomes null, meaning no filter. The split does not trim, so "a,
        // b" yields " b" with a leading space.
        String[] devices = TextUtils.isEmpty(supportedDevices) ? null : supportedDevices.split(",");
        String[] versions = TextUtils.isEmpty(supportedDevicesVersions) ? null : supportedDevicesVersions.split(",");
        // indexOf uses exact String.equals on the release name, so "6.0" does not match "6.0.1".
        if (versions == null || Arrays.asList(versions).indexOf(Build.VERSION.RELEASE) == -1) {

            if (devices != null) {
                for (String device : devices) {
                    // Each entry is a prefix of the model name, not a full name. An empty entry,
                    // as in "a,,b", matches every model.
                    if (Build.MODEL.startsWith(device)) {
                        return true;
                    }
                }

                return false;
            }

            return true;
        }

        // A release found in the denied list fails, whatever the device list says.
        return false;
    }

    private List<Object> addPatchItems(List<Object> out, String patchString) {

        // Parses the config on every call. Bad or missing JSON gives an empty map, so no patch
        // rows are added.
        SparseArray<Date> dateSparseArray = parsePatchDates(patchString);
        // Only the entry for the running SDK level counts. With the default config, a device on
        // SDK 23 gets three rows and a device on any other level gets none.
        Date date = dateSparseArray.get(Build.VERSION.SDK_INT);
        if (date != null) {
            // One result drives the status of all three rows, so all three pass or fail together.
            boolean patchSupported = DeviceUtil.meetsSecurityPatch(Build.VERSION.SDK_INT, date);
            out.add(new BeaconStatusItem("Meets security patch support", patchSupported ? "Patched" : "Un-patched", patchSupported));
            out.add(new BeaconStatusItem("Device security patch", Build.VERSION.SECURITY_PATCH, patchSupported));
            // The minimum date is printed in the same yyyy-MM-dd form it was parsed from, in the
            // default locale.
            SimpleDateFormat minPathDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            out.add(new BeaconStatusItem("Minimum security patch for this OS", minPathDateFormat.format(date), patchSupported));
        }

        return out;
    }

    /**
     * Turns a JSON array of objects with "sdk" and "security_patch" fields into dates keyed by SDK
     * level. Bad entries are skipped one at a time instead of failing the whole parse.
     */
    private SparseArray<Date> parsePatchDates(String patchString) {

        SparseArray<Date> out = new SparseArray<>();
        try {
            // Text that is not a JSON array throws JSONException here, which the outer catch turns
            // into an empty result.
            JSONArray patchDates = new JSONArray(patchString);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            for (int i = 0; i < patchDates.length(); i++) {

                // Array elements that are not objects give null and are skipped.
                JSONObject patch = patchDates.optJSONObject(i);
                if (patch == null) {
                    continue;
                }

                // optInt gives 0 when "sdk" is missing or cannot be read as a number, so the check
                // below skips that entry.
                int sdk = patch.optInt("sdk");
                if (sdk <= 0) {
                    continue;
                }

                String dateString = patch.optString("security_patch");
                if (TextUtils.isEmpty(dateString)) {
                    continue;
                }

                // A date that cannot be parsed leaves parsed null and the entry is dropped.
                // Entries parsed before it are kept.
                Date parsed = null;
                try {
                    parsed = dateFormat.parse(dateString);
                } catch (Exception ignored) {
                }

                if (parsed != null) {
                    // If two entries share an SDK level, the later one replaces the earlier one.
                    out.put(sdk, parsed);
                }
            }
        } catch (JSONException ignored) {
        }

        return out;
    }
}
