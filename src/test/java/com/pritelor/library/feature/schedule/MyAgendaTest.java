package com.pritelor.library.feature.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics2.AnalyticsRecorder;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The schedule's list and its My Agenda tab, for an event whose agenda asks for a sign-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h2000dp") // the whole first day's list and its banner on the screen
public class MyAgendaTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The sponsor's banner in the list opens its link and the press is sent to analytics; My Agenda
     * asks for a sign-in (its visit and the press on its button sent to analytics), then holds only the sessions
     * the attendee marked.
     */
    @Test
    public void theSponsorsBannerAndMyAgendaAfterASignIn() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_schedule_v2_agenda_force_login', '1', NULL)");
        AppRunner app = AppRunner.start();
        AnalyticsRecorder analytics = AnalyticsRecorder.attach();
        app.open("/schedulev2");
        app.waitFor(() -> app.texts().contains("Opening Keynote"));

        RecyclerView list = page(app, "Opening Keynote").findViewById(R.id.rv_schedule);
        app.waitFor(() -> AppRunner.find(list, "Northwind Audio") != null); // the banner's text: its picture is not on the server
        app.click("Northwind Audio");
        app.waitFor(() -> app.texts().contains("Booth A-12"));
        assertTrue(analytics.sent.toString(), analytics.sent.contains("event ad_banner_click.v2"));
        app.back();

        int tabVisits = Collections.frequency(analytics.sent, "event schedule_tab_visit.v1");
        app.click("My Agenda");
        assertEquals(tabVisits + 1, Collections.frequency(analytics.sent, "event schedule_tab_visit.v1"));
        app.click(app.top().getString(R.string.SEMANTICS_schedulev2_agenda_login_button_text));
        assertTrue(analytics.sent.toString(), analytics.sent.contains("event my_agenda_login_click.v1"));
        app.signInOnPage();
        app.waitFor(() -> AttendeeApi.getInstance().hasSyncAccount());
        app.waitFor(() -> app.texts().contains(app.top().getString(R.string.SEMANTICS_schedulev2_agenda_empty_title)));

        app.click("Schedule");
        View keynote = page(app, "Opening Keynote");
        app.click(described(keynote, "I'm interested").get(0));
        app.waitFor(() -> !described(keynote, "Interested").isEmpty());
        app.click("My Agenda");
        app.waitFor(() -> AppRunner.texts(page(app, app.top().getString(R.string.SEMANTICS_schedulev2_agenda_empty_day_title))).contains("Opening Keynote"));
        assertFalse(AppRunner.texts(page(app, app.top().getString(R.string.SEMANTICS_schedulev2_agenda_empty_day_title))).contains("Engines of Computing"));
    }

    /** The schedule's page (a tab) that shows the text; the first page when none does. */
    private static View page(AppRunner app, String text) {
        ViewPager pager = app.top().findViewById(R.id.vp_schedule);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AppRunner.texts(pager.getChildAt(i)).contains(text)) {
                return pager.getChildAt(i);
            }
        }
        return pager.getChildAt(0);
    }

    /** The views under the root whose description is the text. */
    private static List<View> described(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !text.contentEquals(view.getContentDescription()));
        return found;
    }
}
