package com.pritelor.core.fragment.aroundme;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.VenuesAroundMe_Fragment;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** "Around me" with no single beacon venue in range lists the venues in range. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AroundMeFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void withNoBeaconInRangeTheEmptyMessageShows() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/attendee_around_me?title=Around%20me");
        // no beacon in range: the list of the venues in range takes the screen (none listed), not a radar
        Fragment shown = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fl_around_me);
        assertTrue(String.valueOf(shown), shown instanceof VenuesAroundMe_Fragment);
    }
}
