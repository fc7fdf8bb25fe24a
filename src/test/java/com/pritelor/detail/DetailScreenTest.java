/*
 * Opens a session's detail path and then a venue's, each by serial, in one app run, and checks
 * each page shows its name.
 */
package com.pritelor.detail;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A session's and a venue's links open their detail pages with their sections. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailScreenTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void sessionAndVenueLinksOpenTheirDetailPages() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        // The whole text list is the assertion message, so a failure shows what the page held
        // instead of the name.
        assertTrue(app.texts().toString(), app.texts().contains("Opening Keynote"));
        app.open("/venue?serial=2");
        assertTrue(app.texts().toString(), app.texts().contains("Hall A"));
    }
}
