/*
 * Opens the session list on a landscape tablet, picks a category and then a session. It checks
 * that the details land in frame_slave, that this panel is visible, and that the list's other
 * session is still on screen beside them.
 */
package com.selbero.azimov.controllers;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The main screen on a tablet in landscape: two panels. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class DualPanelTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** A session picked from a list opens in the panel beside the list, which stays shown. */
    @Test
    public void sessionOpensBesideTheList() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event_category");
        app.click("Talks (3)");
        app.click("Engines of Computing");
        FragmentActivity screen = (FragmentActivity) app.top();
        // A DetailsView_Fragment in frame_slave, not in the master frame, shows the session opened
        // in the second panel.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame_slave) instanceof DetailsView_Fragment);
        assertTrue(screen.findViewById(R.id.frame_slave).isShown());
        // Robots at Home comes from the list, so seeing it together with the session's texts
        // proves both panels are shown.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Robots at Home", "Engines of Computing", "Talk")));
    }
}
