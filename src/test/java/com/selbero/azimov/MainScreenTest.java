package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.model.PrefsGlobal;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The start lands on the main screen, which shows the first menu item and the drawer menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @After
    public void stopServer() {
        server.stop();
        // the terms agreed here must not stay for the next test's app (a new process would not have them)
        PrefsGlobal.reset();
    }

    @Test
    public void startLandsOnMainScreenWithDrawer() throws Exception {
        AppRunner app = AppRunner.start();
        DualPanelActivity main = (DualPanelActivity) app.top();
        // the first menu item (the schedule) fills the master frame
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_master) instanceof Schedule_Pager_Fragment);
        assertTrue(app.texts().contains("Opening Keynote"));

        // the action bar's menu button opens the drawer with the event's menu
        app.openDrawer();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("Schedule", "Speakers", "Venues", "My Favourites", "Settings")));

        // back closes it again
        main.onBackPressed();
        app.settle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_drawer).getVisibility());
    }
}
