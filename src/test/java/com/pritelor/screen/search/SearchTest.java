package com.pritelor.screen.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.activity.NavActivityIntent;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Search finds the sessions whose title holds the words, and on its tabbed form each kind on its tab. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aQueryListsTheMatchingSessions() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/search?search_query=Robots");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("Robots at Home"));
        assertTrue(app.texts().toString(), !app.texts().contains("Opening Keynote"));
    }

    /** The tabbed search that the event's settings choose: a word typed in its search box lists each kind's matches on its tab; a miss shows the empty message. */
    @Test
    public void theTabbedSearchListsEachKindOnItsTab() throws Exception {
        AppRunner app = openTabbedSearch();
        app.click(app.top().findViewById(R.id.search_button));
        EditText box = app.top().findViewById(R.id.search_src_text);
        box.setText("Robots");
        app.waitFor(() -> app.texts().contains("Robots at Home"));
        assertFalse(app.texts().contains("Opening Keynote"));

        app.click("Places");
        box.setText("Garden");
        app.waitFor(() -> app.texts().contains("Garden Stage"));
        assertFalse(app.texts().contains("Hall A"));
        box.setText("Zeppelin");
        app.waitFor(() -> !app.texts().contains("Garden Stage"));
        assertTrue(app.texts().toString(), app.texts().contains(SEMANTICS.searchEmptyVenueTitle()));
    }

    /** Left for a screen of its own and come back to before anything is typed, the tabbed search still searches what is typed next. */
    @Test
    public void theTabbedSearchSearchesAfterTheUserCameBack() throws Exception {
        AppRunner app = openTabbedSearch();
        new NavActivityIntent.Builder().build().start(app.top(), Uri.parse("/venues"));
        app.runUntilQuiet();
        app.back();
        app.click(app.top().findViewById(R.id.search_button));
        ((EditText) app.top().findViewById(R.id.search_src_text)).setText("Robots");
        app.waitFor(() -> app.texts().contains("Robots at Home"));
    }

    /** Starts the app with the tabbed search (sessions, places) that the event's settings choose, and opens it. */
    private AppRunner openTabbedSearch() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_search_legacy_enabled', '0', NULL)");
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO screen (path, title, tabs) VALUES ('/search', 'Search', '["
                + "{\"url\": \"/search_results?search_type=e\", \"title\": \"Sessions\"}, {\"url\": \"/search_results?search_type=v\", \"title\": \"Places\"}]')");
        AppRunner app = AppRunner.start();
        app.open("/search");
        return app;
    }
}
