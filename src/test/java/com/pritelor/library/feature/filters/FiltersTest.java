/*
 * Drives the schedule's filters through the screens and checks two filter widgets directly. The
 * first two tests start the app, open a schedule path, wait for its sessions, open the filter UI
 * from the options menu, pick a category with BotTest's tap helper and wait until the sessions
 * narrow. The last two bind one view twice and check that the second bind replaces the first's
 * title, rows and selectable ids.
 */
package com.pritelor.library.feature.filters;

import static com.pritelor.library.feature.bot.BotTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import com.pritelor.library.feature.filters.domain.FilterTreeItem;
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics;
import com.pritelor.library.feature.filters.view.theme.DefaultFilterTheme;
import com.pritelor.library.feature.filters.view.widget.CheckListFilterView;
import com.pritelor.library.feature.filters.view.widget.ChipFilterView;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The schedule's filters, opened from the schedule screen's action bar. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class FiltersTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private AppRunner app;

    /** The schedule's filter icon opens the drawer with the schedule's filters; a category picked there narrows the day's sessions. */
    @Test
    public void theScheduleFilterDrawerNarrowsTheDaysSessions() throws Exception {
        // Published before AppRunner.start, ahead of any screen reading the settings; INSERT OR
        // REPLACE also covers a key that already has a row.
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_filter_screen_filter_categories', '1', NULL)");
        app = AppRunner.start();
        app.open("/schedule");
        app.waitFor(() -> app.texts().contains("Engines of Computing"));
        // The drawer opens from the action view of menu item 234, clicked as a user would.
        app.click(shadowOf(app.top()).getOptionsMenu().findItem(234).getActionView());
        View drawer = app.top().findViewById(R.id.right_drawer);
        // Waits on the drawer's own texts because tap fails its assertion when no shown view
        // carries the text yet.
        app.waitFor(() -> AppRunner.texts(drawer).contains("Keynotes"));
        tap(app, "Keynotes");
        // Both conditions are needed: the keynote showing alone would not prove the other sessions
        // were filtered out.
        app.waitFor(() -> app.texts().contains("Opening Keynote") && !app.texts().contains("Engines of Computing"));
    }

    /** The session filter registered at start offers the event's categories; applied, the schedule keeps their sessions. */
    @Test
    public void aCategoryFilterKeepsItsSessions() throws Exception {
        app = AppRunner.start();
        app.open("/schedulev2");
        app.waitFor(() -> app.texts().contains("Engines of Computing"));
        Menu menu = shadowOf(app.top()).getOptionsMenu();
        // Runs menu item 0 directly rather than clicking a view; the looper is then run until
        // quiet before waiting on the filter screen.
        menu.performIdentifierAction(0, 0);
        app.runUntilQuiet();
        app.waitFor(() -> app.texts().contains("Keynotes"));

        tap(app, "Keynotes");
        // The apply button's label carries the count of matching sessions, so waiting for it
        // confirms the pick took effect.
        app.waitFor(() -> app.texts().contains("Show 2 sessions"));
        tap(app, "Show 2 sessions");
        app.runUntilQuiet();
        app.waitFor(() -> app.texts().contains("Closing Panel") && !app.texts().contains("Engines of Computing"));
    }

    /** A check list bound again shows and selects only its new title and rows. */
    @Test
    public void aCheckListBoundAgainShowsOnlyItsNewRows() throws Exception {
        app = AppRunner.start();
        // Built directly on the top activity with no attributes; no filter screen is opened.
        CheckListFilterView view = new CheckListFilterView(app.top(), null, 0);
        DefaultFilterTheme theme = new DefaultFilterTheme(app.top());
        view.bind("Tracks", new FilterSemantics(), theme, List.of(new FilterTreeItem("1", "Keynotes", List.of())), null);
        view.bind("Topics", new FilterSemantics(), theme, List.of(new FilterTreeItem("2", "Panels", List.of())), null);
        // Only the second bind's title and row may be left, so the first bind's views must be
        // gone.
        assertEquals(List.of("Topics", "Panels"), AppRunner.texts(view));
        // Of the two ids set, only 2 matches a row of the current bind; the output must drop 1,
        // which came from the replaced rows.
        view.setValue(List.of("1", "2"));
        assertEquals(List.of("2"), view.getSelectionOutput().blockingFirst());
    }

    /** A chip filter bound again shows and selects only its new title and chips. */
    @Test
    public void aChipFilterBoundAgainShowsOnlyItsNewChips() throws Exception {
        app = AppRunner.start();
        ChipFilterView view = new ChipFilterView(app.top(), null, 0);
        DefaultFilterTheme theme = new DefaultFilterTheme(app.top());
        // Same replacement check as for the check list, with the last bind argument true instead
        // of null.
        view.bind("Tracks", new FilterSemantics(), theme, List.of(new FilterTreeItem("1", "Keynotes", List.of())), true);
        view.bind("Topics", new FilterSemantics(), theme, List.of(new FilterTreeItem("2", "Panels", List.of())), true);
        assertEquals(List.of("Topics", "Panels"), AppRunner.texts(view));
        view.setValue(List.of("1", "2"));
        assertEquals(List.of("2"), view.getSelectionOutput().blockingFirst());
    }
}
