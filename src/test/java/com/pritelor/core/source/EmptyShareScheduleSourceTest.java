/*
 * Opens the friends path under the default share-my-schedule source and checks the activation view
 * is shown while the list is not.
 */
package com.pritelor.core.source;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** With the app's default share-my-schedule source (none), the friends screen offers no friends' schedules, only its activation panel. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmptyShareScheduleSourceTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theFriendsScreenShowsNoSharedSchedules() throws Exception {
        AppRunner app = AppRunner.start();
        Activity screen = app.open("/friends");
        // Runs before the checks because, in paused looper mode, posted main-thread work runs only
        // when the test lets the looper run.
        app.settle();
        assertTrue(screen.findViewById(R.id.activate).isShown());
        // isShown is false when the list or any ancestor is not visible, so this holds whether the
        // list or its container is hidden.
        assertFalse(screen.findViewById(android.R.id.list).isShown());
    }
}
