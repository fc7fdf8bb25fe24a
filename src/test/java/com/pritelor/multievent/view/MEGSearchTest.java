/*
 * Drives the picker's search screen: the search menu item opens MEGSearchActivity. Each query is
 * then set and submitted on its SearchView, and the test waits for the matching titles.
 */
package com.pritelor.multievent.view;

import static org.junit.Assert.assertFalse;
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

/** The event picker's search finds events by words of their title. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MEGSearchTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Each query's results replace the last ones; a word that matches no event shows the empty message. */
    @Test
    public void anEventIsFoundByItsTitle() throws Exception {
        AppRunner app = AppRunner.start();
        new MultiEventPicker(app.top()).startMultiEventActivity();
        app.runUntilQuiet();
        app.click(app.top().findViewById(R.id.menu_item_search));
        assertTrue(app.top() instanceof MEGSearchActivity);
        SearchView search = app.top().findViewById(R.id.sv_search);
        // A lower-case query still finds a title-case title, so matching ignores case.
        search.setQuery("sample", true);
        app.waitFor(() -> app.texts().contains("Sample Show 2027"));
        search.setQuery("design", true);
        app.waitFor(() -> app.texts().contains("Design Week 2027"));
        // The earlier match is gone, so a new query replaces the results instead of adding to
        // them.
        assertFalse(app.texts().toString(), app.texts().contains("Sample Show 2027"));
        search.setQuery("zeppelin", true);
        // A word no title contains leaves only the empty-state title, read from the string
        // resource so the check does not depend on its wording.
        app.waitFor(() -> app.texts().contains(app.top().getString(R.string.SEMANTICS_multi_event_search_empty_title)));
        assertFalse(app.texts().toString(), app.texts().contains("Design Week 2027"));
    }
}
