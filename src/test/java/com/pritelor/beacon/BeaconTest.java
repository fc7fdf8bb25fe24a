package com.pritelor.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.R;
import com.ralrelix.android.PlaceManager;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Beacons placed in the event database: the app loads them when its database is updated. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeaconTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** A beacon of the event database, seen arriving, triggers its action's message. */
    @Test
    public void anArrivalAtADatabaseBeaconShowsItsMessage() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO beacon_device (serial, major, minor, label, original_serial) VALUES ('77', 77, 1, 'Hall A door', 'b77')");
        server.getService().publish("ces.sqlite", "INSERT INTO beacon_action (serial, message, on_arrival, linger_seconds) VALUES ('a1', 'Welcome to Hall A', 1, 0)");
        server.getService().publish("ces.sqlite", "INSERT INTO beacon_device_beacon_action_links (beacon_action, beacon_device) VALUES ('a1', '77')");
        AppRunner app = AppRunner.start();
        View root = app.open("/beacon_debug").getWindow().getDecorView();

        ((RadioGroup) root.findViewById(R.id.rg_trigger_group)).check(R.id.rb_arrival);
        ((TextView) root.findViewById(R.id.tv_beacon_major_id)).setText("77");
        root.findViewById(R.id.bn_trigger_beacon).performClick();

        app.waitFor(() -> app.texts().contains("Welcome to Hall A"));
    }

    /** Arriving at a place tags the device with the place's geofence tag, for pushes aimed at those there. */
    @Test
    public void anArrivalTagsTheDeviceWithItsGeofence() throws Exception {
        AppRunner app = AppRunner.start();
        View root = app.open("/beacon_debug").getWindow().getDecorView();

        ((RadioGroup) root.findViewById(R.id.rg_trigger_group)).check(R.id.rb_arrival);
        root.findViewById(R.id.bn_trigger_beacon).performClick();

        app.waitFor(() -> UAirship.shared().getPushManager().getTags().contains("arrival_test"));
    }

    /** With the organiser's Gimbal key, beacons switched on in the settings start Gimbal's place monitoring, with the terms the user accepted as consent. */
    @Test
    public void beaconsSwitchedOnStartGimbalPlaceMonitoring() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_beacon_all_enable', '1', NULL)");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('AUTH_gimbal_api_key', 'gimbal-key-1', NULL)");
        // the phone: Bluetooth LE, switched on; the app may use its location
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRunner app = AppRunner.start();
        View title = AppRunner.find(app.open("/settings").getWindow().getDecorView(), app.top().getString(R.string.settings_beacons));

        app.click(((View) title.getParent()).findViewById(R.id.switch_setting));

        app.waitFor(() -> PlaceManager.getInstance().isMonitoring());
    }
}
