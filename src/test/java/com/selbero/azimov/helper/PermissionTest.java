package com.selbero.azimov.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

/** Runtime permissions, asked when a setting needs one. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PermissionTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Turning beacons on in the settings asks for the location; once it is granted, beacon scanning starts. */
    @Test
    public void beaconSettingAsksForTheLocation() throws Exception {
        // a phone with Bluetooth LE, switched on (the settings offer beacons only then)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the event's settings turn beacons on
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_beacon_all_enable', '1', NULL),"
                + " ('CONFIG_beacon_gimbal_all_enable', '1', NULL)");
        AppRunner app = AppRunner.start();
        app.open("/settings");
        app.click(app.top().getString(R.string.settings_beacons));
        ShadowActivity.PermissionsRequest ask = shadowOf(app.top()).getLastRequestedPermission();
        assertTrue(String.valueOf(ask), ask != null && Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // the user allows it
        shadowOf(app.top().getApplication()).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        app.top().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        app.runUntilQuiet();
        assertTrue(com.pritelor.core.model.Product.getInstance().getAppComponent(com.pritelor.beacon.BeaconComponent.class)
                .getBeaconDelegateManager().isScanning());
    }
}
