/*
 * Opens the barcode scanner path in the test app and inspects the child fragments of the screen
 * that is shown. Under Robolectric the vision service is absent, so the scanner screen is expected
 * to hold an EmptyFragment child rather than the camera one.
 */
package com.pritelor.core.barcode;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.fragments.EmptyFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Without Google's vision service on the device the scanner screen gets the empty scanner, not the camera one. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BarcodeScannerTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void withoutVisionTheEmptyScannerIsChosen() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/barcode_scanner");
        Fragment screen = (Fragment) app.shown();
        // The child list is the failure message. anyMatch passes if any child, in any position, is
        // an EmptyFragment.
        assertTrue(String.valueOf(screen.getChildFragmentManager().getFragments()),
                screen.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EmptyFragment));
    }
}
