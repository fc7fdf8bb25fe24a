/*
 * Starts the app against the rule's test server, opens the beacon status path and checks that four
 * expected lines are among the visible texts. containsAll ignores order and extra texts, so only
 * the presence of those lines is tested.
 */
package com.pritelor.beacon.debug;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The beacon status check-list tells which beacon services the build holds and how they are set. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeaconStatusFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theStatusListShowsTheBeaconServices() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/beacon_debug_status");

        // The whole list is the failure message, so a miss prints every text that was shown.
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Beacon service", "No services setup",
                "Gimbal included in the build", "Aruba not in the build")));
    }
}
