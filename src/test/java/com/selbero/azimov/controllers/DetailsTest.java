package com.selbero.azimov.controllers;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The detail screens, built from the sections the event database's details_display names. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** J16: a session shows its header, description and location; a speaker the sessions, which open theirs. */
    @Test
    public void detailScreensShowTheirSections() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Opening Keynote", "About",
                "The year ahead in consumer technology.", "Location", "1 Harbour Road")));
        app.open("/index?serial=1");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Ada Byron", "Talks about computing engines.",
                "Sessions", "Opening Keynote", "Engines of Computing")));
        app.click("Engines of Computing");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Engines of Computing", "Talk")));
    }

}
