package com.pritelor.analytics2;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.ThreadManager;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Analytics v2: what the app sends to its analytics services (Segment's and Firebase's get the same). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnalyticsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The app coming to the front is sent as "Application Opened"; a screen the user opens, under its title. */
    @Test
    public void theAppsOpeningAndItsScreensAreSent() throws Exception {
        // after the app's own start-up work on its serial thread (its analytics services and lifecycle tracking): the
        // recorder added meanwhile could be lost from the manager's set, or the tracking start after the first screen
        ThreadManager.serialManager().getExecutorService().submit(() -> { }).get(60, TimeUnit.SECONDS);
        AnalyticsRecorder analytics = AnalyticsRecorder.attach();
        AppRunner app = AppRunner.start();
        app.waitFor(() -> analytics.sent.contains("event Application Opened"));

        app.open("/venues");

        app.waitFor(() -> analytics.sent.contains("screen Venues"));
    }
}
