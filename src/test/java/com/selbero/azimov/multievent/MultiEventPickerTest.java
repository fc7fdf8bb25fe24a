package com.selbero.azimov.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.MultiEventPickerCategory_Activity;
import com.selbero.azimov.MultiEventPickerMain_Activity;
import com.selbero.azimov.MultiEventPickerSearch_Activity;
import com.selbero.azimov.PidDetails_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDate_F;
import com.selbero.azimov.fragments.MultiEventPickerCategorySortByDistance_F;
import com.selbero.azimov.fragments.MultiEventPickerRecent_F;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The list-style event picker of a multi-event build, over the stand-in server's catalogue (Sample Show
 * 2027, featured, category Technology; Design Week 2027, coming soon, category Design): with no event chosen yet the
 * Loader opens it; the main screen's event row in the drawer comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = MultiEventApp.class, qualifiers = "w360dp-h1200dp")
public class MultiEventPickerTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The app started as a user first opens it, until its picker shows the catalogue. */
    private static AppRunner picker() throws Exception {
        AppRunner app = AppRunner.start(null, MultiEventPickerMain_Activity.class);
        app.waitFor(() -> app.texts().contains("Sample Show 2027"));
        return app;
    }

    /** The texts that the picker's fragment of the class shows. */
    private static List<String> texts(AppRunner app, Class<? extends Fragment> page) {
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (page.isInstance(fragment)) {
                return AppRunner.texts(fragment.getView());
            }
            if (fragment.isAdded()) {
                fragments.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " in " + app.texts());
    }

    /** The catalogue's featured event, its categories and its other events, the load's status gone. */
    @Test
    public void browseTheCatalogue() throws Exception {
        AppRunner app = picker();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("ALL EVENTS", "RECENTLY VIEWED", "Featured", "Sample Show 2027",
                "Categories", "Technology (1)", "Design (1)", "All events", "This event is coming soon. – Design Week 2027")));
        assertFalse(texts.toString(), texts.contains("Loading..."));
    }

    /** Tiled: the same catalogue as tiles under their sections; a tile opens its event's info page. */
    @Test
    @Config(shadows = MultiEventApp.Tiled.class)
    public void browseTheTiledCatalogue() throws Exception {
        AppRunner app = AppRunner.start(null, MultiEventPickerTiled_Activity.class);
        app.waitFor(() -> app.texts().contains("Design Week 2027"));
        assertEquals(List.of("Featured", "Sample Show 2027", "Jan 12 – 14 , 2027", "All", "Design Week 2027", "Mar 02 – 05 , 2027"),
                AppRunner.texts(app.top().findViewById(android.R.id.list)));
        app.click("Sample Show 2027");
        assertTrue(app.top() instanceof PidDetails_Activity);
    }

    /** Tiled with the sort tabs: the Date tab lists the catalogue's events. */
    @Test
    @Config(shadows = MultiEventApp.TiledSorts.class)
    public void theTiledCataloguesDateTab() throws Exception {
        AppRunner app = AppRunner.start(null, MultiEventPickerTiled_Activity.class);
        app.click("Date");
        app.waitFor(() -> texts(app, MultiEventPickerTiledSorted_F.class).containsAll(List.of("Sample Show 2027", "Design Week 2027")));
    }

    /** Nearest first, as the tiled catalogue's Distance tab asks for them, lists the events of every category (the location is given here: Play services' fused location has no host). */
    @Test
    public void nearestFirstListsTheEventsOfEveryCategory() throws Exception {
        AppRunner app = picker();
        try (Cursor nearest = CachePidTable.getInstance(app.top()).queryNearest(new Location("gps"))) {
            assertEquals(2, nearest.getCount());
        }
    }

    /** An event's info page, its Open button into the event, the drawer's event row back to the picker, where the event is now recently viewed. */
    @Test
    public void openAnEventAndFindItRecentlyViewed() throws Exception {
        AppRunner app = picker();
        assertTrue(texts(app, MultiEventPickerRecent_F.class).contains("No events available."));

        app.click("Sample Show 2027");
        assertTrue(app.top() instanceof PidDetails_Activity);
        assertTrue(app.texts().toString(), app.texts().toString().contains("Location: Harbour City"));
        assertTrue(app.texts().toString(), app.texts().contains("Three days of talks, workshops and exhibits."));
        app.click("Open");
        assertTrue(app.top().toString(), app.top() instanceof DualPanelActivity);
        assertEquals("ces", Model.getDbName());
        assertTrue(app.texts().toString(), app.texts().contains("Opening Keynote"));

        app.openDrawer();
        app.click(app.top().findViewById(R.id.row_menudrawer_pid));
        assertTrue(app.top().toString(), app.top() instanceof MultiEventPickerMain_Activity);
        app.waitFor(() -> texts(app, MultiEventPickerRecent_F.class).contains("Sample Show 2027"));
    }

    /** Sign-in: an event whose attendees must sign in opens once the organiser's sign-in page has let one in, signed in. */
    @Test
    public void openAnEventThatNeedsASignIn() throws Exception {
        for (JsonElement event : server.getService().catalogue().getAsJsonArray("events")) {
            event.getAsJsonObject().addProperty("login_required", 1);
        }
        AppRunner app = picker();
        app.click("Sample Show 2027");
        app.click("Log in");
        app.signInOnPage();
        app.waitFor(() -> app.top() instanceof DualPanelActivity && app.texts().contains("Opening Keynote"));
        assertEquals("ces", Model.getDbName());
        assertTrue(AttendeeApi.getInstance().hasSyncAccount());
    }

    /** From the list (the build's direct launch): an event coming soon says so and stays closed; another opens at once. */
    @Test
    @Config(shadows = MultiEventApp.DirectLaunch.class)
    public void launchAnEventFromTheList() throws Exception {
        AppRunner app = picker();
        app.click("This event is coming soon. – Design Week 2027");
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This event is coming soon."));
        assertEquals("", Model.getDbName());
        ShadowDialog.getLatestDialog().dismiss();

        app.click("Sample Show 2027");
        assertTrue(app.top().toString(), app.top() instanceof DualPanelActivity);
        assertEquals("ces", Model.getDbName());
    }

    /** Offline check: with coming-soon events shown (a tester's link), one whose guide is not on the phone needs the network to open. */
    @Test
    public void anEventNotOnThePhoneNeedsTheNetwork() throws Exception {
        AppRunner app = AppRunner.start(Uri.parse("ces:///testing_show_all_pids"), MultiEventPickerMain_Activity.class);
        app.waitFor(() -> app.texts().contains("This event is coming soon. – Design Week 2027"));
        app.click("This event is coming soon. – Design Week 2027");
        ConnectivityManager network = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        app.click("Open");
        assertEquals("An internet connection is required.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof PidDetails_Activity);
        assertEquals("", Model.getDbName());
    }

    /** The picker's Recently viewed tab, tapped, turns its page (the pager settles on it). */
    @Test
    public void theRecentlyViewedTabOpensItsPage() throws Exception {
        AppRunner app = picker();
        app.click("RECENTLY VIEWED");
        app.waitFor(() -> ((androidx.viewpager.widget.ViewPager) app.top().findViewById(R.id.view_pager)).getCurrentItem() == 1);
        assertTrue(texts(app, MultiEventPickerRecent_F.class).contains("No events available."));
    }

    /** A category's events by date; by distance the list waits for the device's location (Play services' fused location, which has no host here). */
    @Test
    public void oneCategoryByDateAndByDistance() throws Exception {
        AppRunner app = picker();
        app.click("Technology (1)");
        assertTrue(app.top() instanceof MultiEventPickerCategory_Activity);
        List<String> byDate = texts(app, MultiEventPickerCategorySortByDate_F.class);
        assertTrue(byDate.toString(), byDate.containsAll(List.of("Upcoming events", "Sample Show 2027")));
        assertFalse(byDate.toString(), byDate.toString().contains("Design Week"));
        assertTrue(texts(app, MultiEventPickerCategorySortByDistance_F.class).contains("Finding your location…"));
    }

    /** Coming soon: the picker's search finds an event by its title; its info page has no way in yet. */
    @Test
    public void searchTheCatalogue() throws Exception {
        AppRunner app = picker();
        app.click(menu(app.top().getWindow().getDecorView(), "Search"));
        assertTrue(app.top() instanceof MultiEventPickerSearch_Activity);
        ((EditText) app.top().findViewById(R.id.txt_search)).setText("design");
        app.waitFor(() -> app.texts().contains("This event is coming soon. – Design Week 2027"));
        assertFalse(app.texts().toString(), app.texts().contains("Sample Show 2027"));

        app.click("This event is coming soon. – Design Week 2027");
        assertTrue(app.top() instanceof PidDetails_Activity);
        assertFalse(AppRunner.find(app.top().getWindow().getDecorView(), "This event is coming soon.").isEnabled());
    }

    /** The picker's info button opens its about screen. */
    @Test
    @Config(shadows = MultiEventApp.AboutScreen.class)
    public void theInfoButtonOpensTheAboutScreen() throws Exception {
        AppRunner app = picker();
        app.click(menu(app.top().getWindow().getDecorView(), app.top().getString(R.string.info)));
        assertTrue(app.top() instanceof MultiEventAbout_Activity);
        assertTrue(app.texts().toString(), app.texts().contains(app.top().getString(R.string.rate_this_app)));
    }

    /** The action bar's item with the title (shown as its icon). */
    private static android.view.View menu(android.view.View view, String title) {
        if (view.isShown() && title.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = menu(((android.view.ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
