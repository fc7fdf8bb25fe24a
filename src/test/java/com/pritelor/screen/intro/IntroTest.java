package com.pritelor.screen.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Intro;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The start's intro pages (from the event database) are paged through, with a dot a page, and shown once. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntroTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theIntroPagesAreShownOnce() throws Exception {
        AppRunner app = AppRunner.start();
        // the content team adds two intro pages to the event
        Database.getDatabase().getDatabase().execSQL("INSERT INTO intro (type, title, desc, action_text, page, sort_order) VALUES"
                + " ('plain', 'Welcome to the show', 'Your guide', 'Next', 'startup', 1), ('plain', 'Find your way', 'Maps of the halls', 'Done', 'startup', 2)");
        // as the Loader opens them at its intro step
        app.top().startActivity(new Intent(app.top(), LoaderIntroActivity.class));
        app.runUntilQuiet();
        assertTrue(app.top() instanceof LoaderIntroActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Welcome to the show"));
        // one dot a page (the page indicator)
        assertEquals(2, ((DotIndicatorView) app.top().findViewById(R.id.div_indicator)).getChildCount());

        app.click("Next");
        app.click("Done");
        assertTrue(app.top() instanceof DualPanelActivity);
        assertTrue(Intro.getIntrosForPage(Intro.IntroPage.STARTUP).isEmpty());
    }
}
