/*
 * Starts the app, finds a session row by its title, climbs to the ancestor that holds the favorite
 * view, taps it, and checks that event 1 is now a favourite. It then opens the favourites path,
 * clicks the export control directly, picks the first kind in the choice dialog, confirms, and
 * reads the send intent that was started. The body must hold the title, the time line followed by
 * the subtitle, and the subtitle only once.
 */
package com.pritelor.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** A starred session is kept as a favourite and "Export all favorites" mails the chosen kinds. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmailExporterTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aStarredSessionIsMailed() throws Exception {
        AppRunner app = AppRunner.start();
        View row = AppRunner.find(app.top().getWindow().getDecorView(), "Opening Keynote");
        // Walks up from the title text to the nearest ancestor that holds a view with id favorite,
        // so the star in this session's own row is tapped.
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        app.click(row.findViewById(R.id.favorite));
        assertTrue(EventFavorites.isEventFavorite(1));

        app.open("/favorites");
        // the bar's button, pressed without the runner (it would cancel the dialog that follows)
        View export = AppRunner.find(app.top().getWindow().getDecorView(), "Export all favorites");
        assertTrue(app.texts().toString(), export != null);
        // The found text may sit inside a clickable container; climbing to it lets performClick
        // reach the click handler.
        while (!export.isClickable()) {
            export = (View) export.getParent();
        }
        export.performClick();
        app.settle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the first kind in the list; it is ticked before the positive button is
        // pressed.
        shadowOf(choose.getListView()).performItemClick(0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // After any chooser is unwrapped, the inner intent must be a plain send.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Opening Keynote"));
        // the session's time, then its subtitle once
        assertTrue(body, body.contains(new Event(1).getTimeDisplay() + "\nWelcome to the show\n"));
        // The first and last positions are equal only when the subtitle occurs exactly once.
        assertEquals(body, body.indexOf("Welcome to the show"), body.lastIndexOf("Welcome to the show"));
    }
}
