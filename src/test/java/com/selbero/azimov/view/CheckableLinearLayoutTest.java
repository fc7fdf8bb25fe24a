/*
 * Checks that a CheckableLinearLayout built under the app theme adds the checked drawable state
 * when checked and drops it again on toggle.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.galnevel.ces.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableLinearLayoutTest {

    @Test
    public void checkingAddsCheckedStateUnderTheAppTheme() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        // Confirms that resources from this R class resolve before the layout is built from the
        // themed context.
        assertEquals("CES", context.getString(R.string.app_name));

        CheckableLinearLayout layout = new CheckableLinearLayout(context);
        assertFalse(hasChecked(layout));
        // setChecked(true) followed by toggle() covers both turning the state on and turning it
        // off.
        layout.setChecked(true);
        assertTrue(hasChecked(layout));
        layout.toggle();
        assertFalse(hasChecked(layout));
    }

    private static boolean hasChecked(CheckableLinearLayout layout) {
        // The layout counts as checked when its drawable state array contains
        // android.R.attr.state_checked.
        return Arrays.stream(layout.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked);
    }
}
