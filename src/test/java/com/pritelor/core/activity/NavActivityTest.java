/*
 * Starts the app, then uses the NavActivity intent builder to open a path carrying a title query
 * parameter in a separate screen, with a toolbar in a chosen colour. After the queued work runs,
 * it checks that the top activity is a NavActivity and that the path's content is shown. It also
 * checks that the action bar is showing, with the title taken from the query.
 */
package com.pritelor.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** An app path shown in its own screen, under a toolbar in the colour asked for. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NavActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aPathOpensInItsOwnScreenWithTheToolbar() throws Exception {
        AppRunner app = AppRunner.start();
        // The toolbar title comes from the title query parameter, as the last assertion checks:
        // "/venues?title=Venues" gives "Venues".
        new NavActivityIntent.Builder()
                .setToolbarColorRes(R.color.terms_of_service_actionbar_bg)
                .setShowToolbar(true)
                .build()
                .start(app.top(), Uri.parse("/venues?title=Venues"));
        // In paused looper mode the started activity is not on top until the queued work has run.
        app.runUntilQuiet();

        assertTrue(app.top() instanceof NavActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Convention Centre"));
        // Casts to AppCompatActivity because getSupportActionBar exists only there; a missing bar
        // would throw rather than give false.
        assertTrue(((AppCompatActivity) app.top()).getSupportActionBar().isShowing());
        assertEquals("Venues", ((AppCompatActivity) app.top()).getSupportActionBar().getTitle().toString());
    }
}
