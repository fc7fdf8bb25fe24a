package com.pritelor.config;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The screens' wording comes from the event's settings when the event gives it, else from the app's own. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SemanticsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theEventsWordingShowsOnTheLoginScreen() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES "
                + "('SEMANTICS_login_info_instructions', 'Sign in to meet the exhibitors', NULL)");
        AppRunner app = AppRunner.start();
        app.open("/login");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Sign in to meet the exhibitors"));
        // the subtitle, which the event does not give, is the app's own
        assertTrue(texts.toString(), texts.contains(app.top().getString(com.selbero.azimov.R.string.empty_view_login_subtitle)));
    }
}
