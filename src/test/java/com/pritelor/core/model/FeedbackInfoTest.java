/*
 * Starts the app and sends the feedback path through ReplaceInfoUtil.handleNav. It then reads the
 * next activity the application started, through Robolectric's shadow, and checks the mail text
 * for the package line and the device info header.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Feedback mails the app's and the device's info block. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackInfoTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void feedbackCarriesTheAppInfo() throws Exception {
        AppRunner.start();
        // the feedback link, as a menu row or an alert opens it
        ReplaceInfoUtil.handleNav(new Nav("/feedback_eventbase"));

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser wraps the real send intent in EXTRA_INTENT; unwrapping it means the body is
        // read from the same intent either way.
        if (Intent.ACTION_CHOOSER.equals(mail.getAction())) {
            mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // String.valueOf turns a missing text extra into "null", so the assertions fail with that
        // body as the message rather than with a NullPointerException.
        String body = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(body, body.contains("Package ID: com.galnevel.ces"));
        assertTrue(body, body.contains("*Device Info*:"));
    }
}
