package com.pritelor.multievent.view;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;

import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.multievent.MultiEventPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The event picker's search finds events by words of their title (J21). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MEGSearchTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void anEventIsFoundByItsTitle() throws Exception {
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        app.click(app.top().findViewById(R.id.menu_item_search));
        assertTrue(app.top() instanceof MEGSearchActivity);
        ((SearchView) app.top().findViewById(R.id.sv_search)).setQuery("design", true);
        app.runUntilQuiet();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Design Week 2027") && !texts.contains("Sample Show 2027"));
    }
}
