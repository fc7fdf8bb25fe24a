package com.pritelor.beacon;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Beacons placed in the event database: the app loads them when its database is updated. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeaconTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** J31 (+J30): a beacon of the event database, seen arriving, triggers its action's message. */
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
}
