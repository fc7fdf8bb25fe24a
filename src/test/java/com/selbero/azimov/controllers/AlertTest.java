package com.selbero.azimov.controllers;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** An in-app alert (as a push or beacon link brings it) shows its message and action on the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlertTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void alertLinkShowsItsMessageAndAction() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/alert?alert_message=Keynote%20starts%20in%2010%20minutes&alert_ok=Show&alert_nav=%2Fschedule");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Keynote starts in 10 minutes", "Show")));
    }
}
