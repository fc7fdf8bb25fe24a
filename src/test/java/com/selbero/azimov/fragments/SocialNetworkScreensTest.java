package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The private social network's screens (S1 J31) for a signed-in attendee. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialNetworkScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    /** J31: a post written on the post screen shows in the stream under its author. */
    @Test
    public void postShowsInTheStream() throws Exception {
        // the stream lists messages of favourite ("hidden") authors only, unless the event shows all
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_psn_show_anonymous_messages', '1', NULL)");
        AppRunner app = AppRunner.start();
        app.signIn(server);
        SignedInScreensTest.linkBadge(app);
        app.open("/psn");
        app.click(app.top().findViewById(R.id.fab_create));
        ((EditText) app.top().findViewById(R.id.et_message)).setText("Robots everywhere #ces");
        shadowOf(app.top()).clickMenuItem(R.id.menu_post);
        // the stream shows the post (its hashtag linked) under its author
        app.waitFor(() -> app.shown() instanceof Private_Social_Network_Fragment && app.texts().contains("Robots everywhere #ces "));
        assertTrue(app.texts().toString(), app.texts().contains("Jo Smith"));
    }
}
