package com.pritelor.library.feature.bot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The event assistant's chat screen, opened on its app path from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class BotTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private AppRunner app;

    /**
     * A question in the link is asked on opening, after the device's sign-in to the assistant service
     * (the back-end that the bot's start registers under the bot's source name, "eventbase").
     */
    @Test
    public void aQuestionInTheLinkIsAskedOnOpening() throws Exception {
        app = AppRunner.start();
        app.open("/bot?id=1&message=keynote");
        app.waitFor(() -> app.texts().contains("Here is what I found: Opening Keynote."));
    }

    /** A tapped suggestion is asked, then a typed question; reopening the assistant shows the conversation again. */
    @Test
    public void aSuggestionIsAskedAndTheConversationIsKept() throws Exception {
        app = AppRunner.start();
        app.open("/bot?id=1");
        app.waitFor(() -> app.texts().contains("Who is speaking about robots?"));
        tap(app, "Who is speaking about robots?");
        app.waitFor(() -> app.texts().contains("Here is what I found: Ada Byron, Robots at Home, Bluefin Robotics."));
        ((EditText) app.top().findViewById(R.id.et_message)).setText("compilers");
        app.top().findViewById(R.id.iv_send).performClick();
        app.waitFor(() -> app.texts().contains("Here is what I found: Compilers for Everyone, Grace Murray."));

        app.open("/bot?id=1");
        app.waitFor(() -> app.texts().contains("Who is speaking about robots?") && app.texts().contains("Here is what I found: Ada Byron, Robots at Home, Bluefin Robotics."));
    }

    /** Offline the banner shows and a question fails; once the service is back, retry signs in again and asks it. */
    @Test
    public void aFailedQuestionIsRetriedOnceTheServiceIsBack() throws Exception {
        app = AppRunner.start();
        app.open("/bot?id=1");
        app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.waitFor(() -> app.texts().contains("No connection"));
        app.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitFor(() -> !app.texts().contains("No connection"));

        server.stop();
        ((EditText) app.top().findViewById(R.id.et_message)).setText("robots");
        app.top().findViewById(R.id.iv_send).performClick();
        app.waitFor(() -> app.texts().contains("Not sent. Tap to retry"));

        server.start();
        tap(app, "Not sent. Tap to retry");
        app.waitFor(() -> app.texts().contains("Here is what I found: Robots at Home, Bluefin Robotics."));
    }

    /** A reply's session card opens the session's page. */
    @Test
    public void aReplysSessionCardOpensTheSession() throws Exception {
        app = AppRunner.start();
        app.open("/bot?id=1&message=keynote");
        app.waitFor(() -> app.texts().contains("Here is what I found: Opening Keynote.") && app.texts().contains("Opening Keynote"));
        tap(app, "Opening Keynote");
        app.runUntilQuiet();
        app.waitFor(() -> app.texts().contains("Welcome to the show"));
    }

    /** The drawer's assistant row shows the bot's name from the event database and opens the assistant. */
    @Test
    public void theDrawerRowShowsTheBotAndOpensIt() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO navigation VALUES (13, 2, 'bot', 'Assistant', '/bot?id=1', '', 'all', 6)");
        app = AppRunner.start();
        app.openDrawer();
        app.waitFor(() -> app.texts().contains("Show Assistant"));
        app.click("Show Assistant");
        assertTrue(app.shown() instanceof com.pritelor.library.feature.bot.view.BotFragment);
    }

    /** Taps the view showing the text, as a finger on it reaches its nearest clickable parent. */
    public static void tap(AppRunner app, String text) {
        ArrayList<View> found = new ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertFalse(text + " in " + app.texts(), found.isEmpty());
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
