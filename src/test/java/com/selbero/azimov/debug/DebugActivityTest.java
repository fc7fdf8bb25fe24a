package com.selbero.azimov.debug;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.pritelor.core.fragment.Debug_Fragment;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The debug screen that a /debug link opens while the app starts (the router's debug scope). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebugActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The debug screen holds the app's debug page, which first asks for the passphrase. */
    @Test
    public void debugScreenHoldsTheDebugPageBehindThePassphrase() {
        Debug_Activity screen = Robolectric.buildActivity(Debug_Activity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.debug_fragment) instanceof Debug_Fragment);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
    }
}
