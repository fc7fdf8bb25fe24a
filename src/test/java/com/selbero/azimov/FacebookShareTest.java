package com.selbero.azimov;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Date;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A session shared on Facebook from its page. Not signed in to Facebook, the app runs its login (which the
 * stand-in SDK reports cancelled) and shares nothing; with a login the test hands in, it opens the share with the
 * session's title and link.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FacebookShareTest {

    @Rule public final ServerRule server = new ServerRule();

    @Test
    public void shareAsksForLoginThenSharesTheSession() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        // the login screen closes with its cancel: back on the session's page, no share
        assertEquals(DualPanelActivity.class, app.click("Share on Facebook").getClass());
        try {
            AccessToken.setCurrentAccessToken(new AccessToken(Set.of("public_profile"), Set.of(), new Date(System.currentTimeMillis() + 3_600_000)));
            Intent share = app.click("Share on Facebook").getIntent();
            assertEquals("share", share.getAction());
            assertEquals("Opening Keynote", share.getStringExtra("name"));
            assertEquals("http://sample-show.example/programme", share.getStringExtra("link"));
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
