package com.pritelor.library.feature.schedule;

import static com.pritelor.library.feature.bot.BotTest.tap;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The session schedule by day, opened on its app path from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScheduleTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private AppRunner app;

    /** The first day's sessions under the tabs; another day picked in the strip; a session opened. */
    @Test
    public void daysOfTheScheduleAndASessionsDetail() throws Exception {
        app = AppRunner.start();
        app.open("/schedulev2");
        app.waitFor(() -> app.texts().contains("Schedule") && app.texts().contains("My Agenda") && app.texts().contains("Opening Keynote"));

        // the day strip scrolls the list to the day picked
        tap(app, "13");
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && !app.texts().contains("Opening Keynote"));

        tap(app, "Compilers for Everyone");
        app.runUntilQuiet();
        app.waitFor(() -> app.texts().contains("Workshop"));
    }
}
