package com.pritelor.screen.search;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Search finds the sessions whose title holds the words (J15). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aQueryListsTheMatchingSessions() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/search?search_query=Robots");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("Robots at Home"));
        assertTrue(app.texts().toString(), !app.texts().contains("Opening Keynote"));
    }
}
