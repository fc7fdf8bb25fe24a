package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.gson.JsonObject;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.userData.FootFallTracking;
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

    /** The indoor position kept goes up to the footfall service; the ticket statuses come down to the schedule. */
    @Test
    public void footfallGoesUpAndTicketStatusesComeDown() throws Exception {
        // as in a new process: nothing sent yet, no ticket statuses fetched
        setStatic(FootFallTracking.class, "lastSendTime", 0L);
        setStatic(TicketApi.class, "instance", null);
        // a beacon position, as the beacon side keeps it
        new FootFallTracking(36.1312, -115.1518, 0, -60, "A12", System.currentTimeMillis()).save();
        // the event's settings turn footfall tracking on (published by the content team, read at the app's start)
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_indoor_footfall_tracking_enabled', '1', NULL),"
                + " ('CONFIG_indoor_footfall_track_url', 'http://127.0.0.1:8080/indoor/track', NULL)");

        AppRunner app = AppRunner.start();
        // they come with the event's update after the main screen's first sync: the user comes back to the app later
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(app.top());
        instrumentation.callActivityOnResume(app.top());
        app.waitFor(() -> !server.getService().footfall().isEmpty());
        JsonObject position = server.getService().footfall().get(0).getAsJsonObject();
        assertEquals("A12", position.get("beacon_major").getAsString());
        assertEquals("ces", position.get("pid").getAsString());

        app.open("/schedule");
        assertTrue(app.texts().toString(), app.texts().contains("Sold out"));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
