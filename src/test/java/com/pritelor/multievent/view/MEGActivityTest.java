package com.pritelor.multievent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.multievent.MultiEventPicker;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The event picker lists the catalogue's events; tapping one selects it and opens its guide. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MEGActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void pickingAnEventOpensItsGuide() throws Exception {
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        app.settle();
        assertTrue(app.top() instanceof MEGActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Sample Show 2027"));

        View tile = AppRunner.find(app.top().getWindow().getDecorView(), "Sample Show 2027");
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        app.runUntilQuiet();
        assertTrue(app.top().toString(), app.top() instanceof DualPanelActivity);
        assertEquals("ces", Model.getDbName());
    }
}
