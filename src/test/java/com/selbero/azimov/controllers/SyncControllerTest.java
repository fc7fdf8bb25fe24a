package com.selbero.azimov.controllers;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.TicketApi;
import java.lang.reflect.Field;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** What the main screen's sync controller does each time the main screen comes to the front. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncControllerTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** J31: the ticket statuses come down and show on the schedule's rows. */
    @Test
    public void ticketStatusesShowOnTheSchedule() throws Exception {
        // as in a new process: no ticket statuses fetched yet
        Field instance = TicketApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        AppRunner app = AppRunner.start();
        app.open("/schedule");
        assertTrue(app.texts().toString(), app.texts().contains("Sold out"));
    }
}
