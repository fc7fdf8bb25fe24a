package com.galnevel.ces;

import static org.junit.Assert.assertEquals;
import static com.dorralio.livesafesdk.SafetyApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorralio.livesafesdk.SafetyApp;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Database;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** This app's session rows on the schedule screen: "Watch live" opens a session's stream; a paid-only session shows its state. */
@RunWith(RobolectricTestRunner.class)
public class SessionActionsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aLiveSessionShowsWatchLiveWhichOpensItsStreamAndAPaidOneItsState() throws Exception {
        AppRunner app = AppRunner.start();
        // the content team gives the keynote its stream and marks it paid-only
        Database.getDatabase().getDatabase().execSQL(
                "UPDATE event SET website_link = 'http://localhost:8080/live/1', top_right_image_url = 'payment_required' WHERE serial = 1");
        View root = app.open("/schedulev2").getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "Watch live", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(app.texts().toString(), 1, found.size());
        ArrayList<View> state = new ArrayList<>();
        root.findViewsWithText(state, new CesSemantics().getPaymentRequiredText(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, state.size());

        found.get(0).performClick();
        waitFor(() -> shadowOf(SafetyApp.app()).peekNextStartedActivity() != null);
        Intent open = shadowOf(SafetyApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost:8080/live/1", open.getDataString());
        // leave the schedule screen (it is stopped here, not in the next test's app)
        app.open("/zensarix");
    }
}
