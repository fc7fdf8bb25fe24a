package com.pritelor.beacon.debug;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/** J33: the beacon status check-list tells which beacon services the build holds and how they are set. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeaconStatusFragmentTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theStatusListShowsTheBeaconServices() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/beacon_debug_status");

        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Beacon service", "No services setup",
                "Gimbal included in the build", "Aruba not in the build")));
    }
}
