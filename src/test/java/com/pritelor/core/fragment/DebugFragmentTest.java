/*
 * Drives the Diagnostics screen in two tests. Each opens the debug path, shows the passphrase
 * dialog by hand with the debug fragment as its target, types the passphrase and confirms. The
 * first test then flips two switches and checks that each switch's checked state matches the flag
 * read back from Prefs. The second opens the navigation dialog, confirms a path and checks that
 * the screen stays. find walks the view tree for a widget of a given type and, optionally, exact
 * text.
 */
package com.pritelor.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The Diagnostics screen opens with the passphrase; its switches set the developer flags. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebugFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theDiagnosticsSwitchesSetTheFlags() throws Exception {
        AppRunner app = AppRunner.start();
        // out of debug mode the screen asks for the passphrase (the runner cancels the first ask)
        app.open("/debug");
        // Before the passphrase is accepted, the screen's debug heading is absent.
        assertFalse(app.texts().contains("Debug Mode"));
        FragmentManager fragments = ((FragmentActivity) app.top()).getSupportFragmentManager();
        // The debug fragment sits in frame_master and becomes the dialog's target fragment, with
        // request code 1.
        Debug_Fragment debug = (Debug_Fragment) fragments.findFragmentById(R.id.frame_master);
        Debug_Fragment.TopSecretDialogFragment ask = new Debug_Fragment.TopSecretDialogFragment();
        ask.setTargetFragment(debug, 1);
        // showNow commits immediately, so getDialog is non-null on the next line.
        ask.showNow(fragments, null);
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText("YOUR_DEBUG_PASSPHRASE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the heading is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.texts().contains("Debug Mode"));

        // each switch shows its flag and turns it over
        Switch comingSoon = (Switch) find(app.top().getWindow().getDecorView(), Switch.class, "Show Coming Soon PIDs");
        // The switch must start from the stored flag rather than a fixed value.
        assertEquals(Prefs.getInstance().isComingSoonPidsShown(), comingSoon.isChecked());
        comingSoon.performClick();
        // After the click the switch and the flag must agree again, so a click that changed only
        // one of them fails.
        assertEquals(comingSoon.isChecked(), Prefs.getInstance().isComingSoonPidsShown());
        // For this switch only the agreement after the click is checked, not the starting state.
        Switch pinning = (Switch) find(app.top().getWindow().getDecorView(), Switch.class, "Disable SSL Pinning");
        pinning.performClick();
        assertEquals(pinning.isChecked(), Prefs.getInstance().isSslPinningDisabled());
    }

    @Test
    public void anAddressThatIsNoLinkLeavesTheScreenOpen() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/debug");
        FragmentManager fragments = ((FragmentActivity) app.top()).getSupportFragmentManager();
        Debug_Fragment.TopSecretDialogFragment ask = new Debug_Fragment.TopSecretDialogFragment();
        // The same passphrase steps as in the first test, written inline.
        ask.setTargetFragment(fragments.findFragmentById(R.id.frame_master), 1);
        ask.showNow(fragments, null);
        ((EditText) find(ask.getDialog().getWindow().getDecorView(), EditText.class, null)).setText("YOUR_DEBUG_PASSPHRASE");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a path typed with a space is no link: the dialog closes and the screen stays
        find(app.top().getWindow().getDecorView(), Button.class, app.top().getString(R.string.debug_open_nav)).performClick();
        // The dialog opened by the button is the most recent dialog shown.
        AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(open.getWindow().getDecorView(), EditText.class, null)).setText("/event?title=My notes");
        // Confirming closes the dialog. After idling, the debug heading must still be on screen.
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.texts().contains("Debug Mode"));
    }

    /**
     * Depth-first search that returns the first view, in child order, that is an instance of type
     * and whose text equals text exactly. contentEquals compares any CharSequence by content. A
     * null text matches any text, which is how the first EditText in a dialog is found. Gives null
     * when nothing matches.
     */
    private static View find(View view, Class<? extends TextView> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
