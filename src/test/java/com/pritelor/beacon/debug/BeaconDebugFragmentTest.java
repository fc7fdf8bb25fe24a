/*
 * Builds a bare activity by hand and adds the fragment that the beacon debug path creates. It
 * fills the trigger form and clicks the trigger button, then searches the whole view tree for the
 * visit entry. The steps run in a fixed order: commitNow attaches the fragment before requireView
 * is called, and the main looper is idled after the click so the queued work reaches the log.
 */
package com.pritelor.beacon.debug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The beacon debug screen: a fake arrival goes through the beacon controller and shows in the visit log. */
@RunWith(RobolectricTestRunner.class)
public class BeaconDebugFragmentTest {

    @Test
    public void aFakeArrivalReachesTheVisitLog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set before the fragment is added, so its views are inflated under the app's theme rather
        // than the bare activity's.
        activity.setTheme(R.style.Theme_AzimovTheme);
        Fragment fragment = new Nav("/beacon_debug").createFragment();
        // commitNow runs the transaction at once, so requireView on the next line finds the view
        // already created.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();

        ((RadioGroup) root.findViewById(R.id.rg_trigger_group)).check(R.id.rb_arrival);
        ((TextView) root.findViewById(R.id.tv_beacon_major_id)).setText("77");
        root.findViewById(R.id.bn_trigger_beacon).performClick();
        // Runs the tasks the click queued on the main looper, so the log holds the new entry
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();

        // Only a prefix is matched: a line such as "BeaconVisit{77, ARRIVAL, ..." passes whatever
        // follows the kind.
        assertTrue(findText(root, "BeaconVisit{77, ARRIVAL"));
    }

    /**
     * Depth-first search. A TextView whose text contains part gives true at once. A ViewGroup
     * checks its children in order and stops at the first hit. Any other view, or a tree with no
     * match, gives false.
     */
    private static boolean findText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
