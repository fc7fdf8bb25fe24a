package com.pritelor.router;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A tapped event link starts the app: the event is checked against the catalogue, selected, and the link's screen opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLinkTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void anEventLinkOpensItsScreenInThatEvent() throws Exception {
        AppRunner app = AppRunner.start(Uri.parse("ces://event/ces/venue?serial=2"));
        assertEquals("ces", Model.getDbName());
        assertEquals("Hall A", app.top().getTitle().toString());
    }
}
