package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.activity.NavActivityIntent;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.EventSettingsTest;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.ShadowAppWebView;
import com.selbero.azimov.adapter.DayListPagerAdapter;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The schedule by day and the global search, as a user reaches them from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleAndSearchTest {

    @Rule public final ServerRule server = new ServerRule();

    /** A day's tab shows that day's sessions; a session's row opens the session, not its speaker. */
    @Test
    public void dayTabListsItsSessionsAndARowOpensTheSession() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/schedule");
        app.click("13");
        ViewPager pager = app.top().findViewById(R.id.pager_days);
        assertEquals(1, pager.getCurrentItem());
        List<String> day = AppRunner.texts(((DayListPagerAdapter) pager.getAdapter()).getListView(1));
        assertTrue(day.toString(), day.containsAll(List.of("Compilers for Everyone", "Robots at Home", "Drone Racing")));
        assertFalse(day.contains("Opening Keynote"));

        app.click("Compilers for Everyone");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Compilers for Everyone", "Workshop")));
        assertFalse(app.texts().contains("Grace Murray"));
    }

    /** With the all-days page on, the schedule in a tab still has that page once and a page a day when the user comes back to its tab. */
    @Test
    public void allDaysPageStaysSingleWhenTheScheduleTabIsShownAgain() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_schedule_show_all', '1', NULL)");
        AppRunner app = AppRunner.start();
        app.open("/tabs?tabs=" + URLEncoder.encode("[{\"url\":\"/schedule\",\"title\":\"Sessions\",\"selected\":true},"
                + "{\"url\":\"/venues\",\"title\":\"Places\"},{\"url\":\"/action_links\",\"title\":\"Home\"}]", "UTF-8"));
        app.click("Home");
        app.settle();
        app.click("Sessions");
        // the all-days page and the show's three days (once the days are read, which runs in the background)
        ViewPager days = app.top().findViewById(R.id.pager_days);
        app.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() >= 4);
        app.settle();
        assertEquals(4, days.getAdapter().getCount());
    }

    /** The event's sponsor banner shows above the day's sessions when the user comes back to the schedule from another screen (its ads were stopped as it resumed). */
    @Test
    public void sponsorBannerAboveTheDaysSessions() throws Exception {
        AppRunner app = startWithBanner("http://127.0.0.1:8080/northwind");
        ImageSwitcher banner = firstDaysBanner(app);
        // a screen of its own opens over the schedule (as a link does), and the user comes back
        new NavActivityIntent.Builder().build().start(app.top(), Uri.parse("/venues"));
        app.runUntilQuiet();
        app.back();
        app.waitFor(() -> ((ImageView) banner.getCurrentView()).getDrawable() != null);
    }

    /** On the first visit to the schedule the sponsor's banner rotates in with its picture (the server's), and a tap opens its link. */
    @Test
    @Config(shadows = ShadowAppWebView.class)
    public void sponsorBannerRotatesInOnTheFirstVisitAndOpensItsLink() throws Exception {
        AppRunner app = tapBanner("http://127.0.0.1:8080/northwind");
        assertTrue(app.shown() instanceof WebView_Fragment);
        WebView page = ((WebView_Fragment) app.shown()).getView().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/northwind", shadowOf(page).getLastLoadedUrl());
    }

    /** A sponsor's banner whose link is a path of the app (its exhibitor page) opens that page in the app when tapped. */
    @Test
    public void sponsorBannerWithAnAppPathOpensThatPage() throws Exception {
        AppRunner app = tapBanner("/index?serial=4");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Northwind Audio", "Booth A-12")));
    }

    /** Starts the app with the sponsor's banner (its picture on the server, its link the one given) in the event data and opens the schedule. */
    private AppRunner startWithBanner(String link) throws Exception {
        EventSettingsTest.uploadBanner();
        server.getService().publish("ces.sqlite", "INSERT INTO advertising_banners (serial, text, sponsor, link_url, picture_url, ad_type) VALUES (1, "
                + "'Hear the difference', 'Northwind Audio', '" + link + "', 'http://127.0.0.1:8080/images/banner.png', 'banner')");
        AppRunner app = AppRunner.start();
        app.open("/schedule");
        return app;
    }

    /** Starts the app with the banner of the link, waits until the banner's picture has rotated in and taps it. */
    private AppRunner tapBanner(String link) throws Exception {
        AppRunner app = startWithBanner(link);
        ImageSwitcher banner = firstDaysBanner(app);
        app.waitFor(() -> ((ImageView) banner.getCurrentView()).getDrawable() != null);
        app.click(banner.getCurrentView());
        return app;
    }

    /** The banner over the schedule's first day. */
    private static ImageSwitcher firstDaysBanner(AppRunner app) throws Exception {
        ViewPager pager = app.top().findViewById(R.id.pager_days);
        app.waitFor(() -> ((DayListPagerAdapter) pager.getAdapter()).getListView(0) != null);
        return ((DayListPagerAdapter) pager.getAdapter()).getListView(0).findViewById(R.id.is_switcher);
    }

    /** The search finds sessions, speakers and venues by name; a result opens its details. */
    @Test
    public void searchFindsSessionsSpeakersAndVenues() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/search");
        EditText box = app.top().findViewById(R.id.search_edit);
        box.setText("Robots");
        app.runUntilQuiet();
        assertTrue(app.texts().toString(), app.texts().contains("Robots at Home"));
        box.setText("Grace");
        app.runUntilQuiet();
        assertTrue(app.texts().toString(), app.texts().contains("Grace Murray"));
        box.setText("Hall");
        app.runUntilQuiet();
        assertTrue(app.texts().toString(), app.texts().contains("Hall A"));
        app.click("Hall A");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().contains("Ground floor"));
    }
}
