package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import java.time.LocalDate;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** A session's live polls and questions stream, each on its own tab of the session's page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveSessionScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    /** On the polls tab a vote on the session's open poll turns it into its results; a question asked on the questions tab shows in the stream. */
    @Test
    public void sessionTabsShowItsLivePollAndQuestions() throws Exception {
        AppRunner app = openSessionPoll();
        // the vote goes up and the results chart takes the options' place
        app.click("Robotics");
        app.click("Submit");
        app.waitFor(() -> app.top().findViewById(R.id.chart) != null && app.top().findViewById(R.id.chart).isShown());
        // a question typed in the questions tab goes up and shows in the session's stream
        app.click(tab(app, 2));
        View composer = app.top().findViewById(R.id.layout_submit);
        ((EditText) composer.findViewById(R.id.txt_submit)).setText("Will the robots be on sale?");
        app.click(composer.findViewById(R.id.btn_submit));
        app.waitFor(() -> app.texts().contains("Will the robots be on sale?"));
    }

    /** The polls page, rebuilt from its saved state (as after the phone turns) while a poll is open, shows that poll again. */
    @Test
    public void openPollIsShownAgainWhenThePollsPageIsRebuilt() throws Exception {
        AppRunner app = openSessionPoll();
        Fragment polls = ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_live_poll_section);
        FragmentManager manager = polls.getParentFragmentManager();
        Fragment rebuilt = new SessionLivePolls_F();
        rebuilt.setArguments(polls.getArguments());
        rebuilt.setInitialSavedState(manager.saveFragmentInstanceState(polls));
        manager.beginTransaction().replace(polls.getId(), rebuilt).commitNow();
        app.waitFor(() -> rebuilt.getView() != null && AppRunner.texts(rebuilt.getView()).contains("Robotics"));
    }

    /** A session under way, with a stream that opens a quarter of an hour before the start, shows its questions stream. */
    @Test
    public void streamOfSessionUnderWayIsOpen() throws Exception {
        LocalDate today = LocalDate.now();
        server.getService().publish("ces.sqlite", "UPDATE event SET time_start = '" + today.minusDays(1) + " 09:00:00', time_stop = '" + today.plusDays(1) + " 10:00:00' WHERE serial = 1");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_session_live', '{\"session_live_start\": 900}', NULL)");
        server.getService().publish("ces.sqlite", "INSERT INTO details_display_tabs VALUES (1, 'About', 1), (3, 'Questions', 3)");
        server.getService().publish("ces.sqlite", "UPDATE details_display SET tabs_ref_uid = 1 WHERE type = 'e'");
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, tabs_ref_uid, sort_order) VALUES (21, 'e', 'session_live_stream', 3, 7)");
        AppRunner app = AppRunner.start();
        app.signIn(server);
        SignedInScreensTest.linkBadge(app);
        app.open("/event?serial=1");
        app.click(tab(app, 1));
        app.waitFor(() -> app.top().findViewById(R.id.layout_submit) != null);
    }

    /** The sessions with open polls are listed by their names (signed in, as the poll service asks). */
    @Test
    public void sessionsWithPollsAreListedByName() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/sessions_with_polls");
        app.waitFor(() -> app.texts().containsAll(List.of("Opening Keynote", "Robots at Home")));
    }

    /** Signed in, the first session's page with its polls and questions tabs, its poll opened on the polls tab (its options shown). */
    private AppRunner openSessionPoll() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO details_display_tabs VALUES (1, 'About', 1), (2, 'Polls', 2), (3, 'Questions', 3)");
        server.getService().publish("ces.sqlite", "UPDATE details_display SET tabs_ref_uid = 1 WHERE type = 'e'");
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, tabs_ref_uid, sort_order) VALUES "
                + "(20, 'e', 'session_live_polls', 2, 6), (21, 'e', 'session_live_stream', 3, 7)");
        AppRunner app = AppRunner.start();
        app.signIn(server);
        SignedInScreensTest.linkBadge(app);
        app.open("/event?serial=1");
        app.click(tab(app, 1));
        app.waitFor(() -> app.texts().contains("Which product area interests you most?"));
        app.click("Which product area interests you most?");
        app.waitFor(() -> app.texts().contains("Robotics"));
        return app;
    }

    /** The tab strip's tab at the index, as the user taps it. */
    private static View tab(AppRunner app, int index) throws Exception {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.top().findViewById(R.id.detail_tabs)).getChildAt(0);
        app.waitFor(() -> tabs.getChildCount() > index);
        return tabs.getChildAt(index);
    }
}
