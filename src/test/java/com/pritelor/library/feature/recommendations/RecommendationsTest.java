package com.pritelor.library.feature.recommendations;

import static com.pritelor.library.feature.surveys.SurveysTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.sqlcipher.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Recommendations ("matches"), opened on their app path from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class RecommendationsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Sessions chosen by an attendee who chose the same as the user are recommended; one long-pressed
     * and hidden leaves the list, the others stay; a recommended session's star favourites it, a tap opens it.
     */
    @Test
    public void sessionsChosenByLikeMindedAttendeesAreRecommended() throws Exception {
        // Sam, on his own phone, has chosen the keynote, the compilers workshop and the robots panel
        choose("sam@example.com", "secret2", 1, 4, 5);

        AppRunner app = AppRunner.start();
        signIn("jo@example.com", "secret1");
        EventFavorites.setFavorite(1, true);
        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        FavoriteSyncApi.getInstance().syncFavorites(synced::complete);
        for (long end = System.currentTimeMillis() + 45_000; System.currentTimeMillis() < end && !synced.isDone(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(synced.getNow(false));

        app.open("/recommendations?obj_types=e");
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && app.texts().contains("Robots at Home")
                && app.texts().contains("Chosen by attendees like you"));
        rowOf(app, "Compilers for Everyone").performLongClick();
        app.top().findViewById(R.id.menu_item_delete).performClick();
        app.waitFor(() -> !app.texts().contains("Compilers for Everyone") && app.texts().contains("Robots at Home"));

        View row = rowOf(app, "Robots at Home");
        row.findViewById(com.selbero.azimov.R.id.favorite).performClick();
        assertTrue(EventFavorites.isEventFavorite(5));
        app.click(row);
        app.waitFor(() -> app.texts().contains("Robots at Home") && app.texts().contains("Panel") && !app.texts().contains("Chosen by attendees like you"));
    }

    /**
     * With a recommended session on now, the bottom bar narrows the list to it and widens it again; its
     * rating button asks for the user's opinion, which the event's recommendation service does not take.
     */
    @Test
    public void theBottomBarShowsWhatIsOnNowAndARatingIsAsked() throws Exception {
        choose("sam@example.com", "secret2", 1, 4, 5);
        choose("jo@example.com", "secret1", 1);
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_matches_on_now_enabled', '1', NULL), "
                + "('CONFIG_recommendation_rating_show_button_for_subtypes', '[\"e\"]', NULL)");
        server.getService().publish("ces.sqlite", "UPDATE event SET time_start = datetime('now', '-12 hours'), time_stop = datetime('now', '+12 hours') WHERE serial = 5");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> Settings.getBoolean("CONFIG_matches_on_now_enabled", false));
        signIn("jo@example.com", "secret1");
        app.open("/recommendations?obj_types=e&source=eventbase");
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && app.texts().contains("Robots at Home") && app.texts().contains("On now"));
        app.click("On now");
        app.waitFor(() -> !app.texts().contains("Compilers for Everyone") && app.texts().contains("Robots at Home") && app.texts().contains("Show all"));
        app.click("Show all");
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && app.texts().contains("On now"));

        rowOf(app, "Robots at Home").findViewById(R.id.iv_rating).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> app.texts().contains("The ratings feature is not supported by this source"));
    }

    /** The list narrowed to what is on now, on recommendations of no named source, stays so when they open again. */
    @Test
    public void theOnNowChoiceIsKeptWithoutASource() throws Exception {
        choose("sam@example.com", "secret2", 1, 4, 5);
        choose("jo@example.com", "secret1", 1);
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_matches_on_now_enabled', '1', NULL)");
        server.getService().publish("ces.sqlite", "UPDATE event SET time_start = datetime('now', '-12 hours'), time_stop = datetime('now', '+12 hours') WHERE serial = 5");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> Settings.getBoolean("CONFIG_matches_on_now_enabled", false));
        signIn("jo@example.com", "secret1");
        app.open("/recommendations?obj_types=e");
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && app.texts().contains("On now"));
        app.click("On now");
        app.waitFor(() -> !app.texts().contains("Compilers for Everyone") && app.texts().contains("Show all"));

        Object narrowed = app.shown();
        app.open("/recommendations?obj_types=e");
        app.waitFor(() -> app.shown() != narrowed && app.texts().contains("Robots at Home") && app.texts().contains("Show all"));
        assertFalse(app.texts().contains("Compilers for Everyone"));
    }

    /**
     * Signed out, the recommendations ask for a sign-in and their button opens it; signed in there, the
     * app syncs all data in the background: the recommendations that the event's settings name and the surveys are
     * kept on the phone; the open screen shows the recommendations without being opened again.
     */
    @Test
    public void signingInFromTheRecommendationsSyncsThemInTheBackground() throws Exception {
        choose("sam@example.com", "secret2", 1, 4, 5);
        choose("jo@example.com", "secret1", 1);
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_recommendation_sync', '[{\"source\":\"eventbase\",\"type\":\"e\"}]', NULL)");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> Settings.getJsonArrayOrDefault("CONFIG_recommendation_sync", "[]").length() > 0);
        app.open("/recommendations?obj_types=e");
        app.waitFor(() -> app.texts().contains(app.top().getString(R.string.SEMANTICS_empty_view_login_subtitle)) && app.texts().contains("Login"));
        app.click("Login");
        app.signInOnPage();
        app.waitFor(() -> AttendeeApi.getInstance().hasSyncAccount() && AttendeeApi.getInstance().isDbPresent());
        app.waitFor(() -> kept("SELECT object_id FROM recommendations ORDER BY object_id").equals(List.of("4", "5"))
                && kept("SELECT id FROM survey ORDER BY id").equals(List.of("sv1", "sv2")));
        app.waitFor(() -> app.texts().contains("Compilers for Everyone") && app.texts().contains("Robots at Home"));
    }

    /** What the phone keeps in the user database (first column of the query's rows). */
    private static List<String> kept(String query) {
        List<String> kept = new ArrayList<>();
        try (Cursor c = UserData.getInstance().getDatabase().rawQuery(query, null)) {
            while (c.moveToNext()) {
                kept.add(c.getString(0));
            }
        }
        return kept;
    }

    /** The user, on another phone, has chosen these sessions. */
    private static void choose(String user, String password, int... sessions) throws Exception {
        String token = JsonParser.parseString(post("v1/live/authenticate/", "{\"user\":\"" + user + "\",\"pass\":\"" + password + "\"}"))
                .getAsJsonObject().get("token").getAsString();
        StringBuilder chosen = new StringBuilder();
        for (int session : sessions) {
            chosen.append(chosen.length() == 0 ? "" : ",").append("{\"object_id\":").append(session).append(",\"value\":1}");
        }
        post("v1/favorite/sync/?token=" + token, "{\"favorites\":{\"schedule_list\":[" + chosen + "]}}");
    }

    /** The list row (the view taking long presses) that shows the text. */
    private static View rowOf(AppRunner app, String text) {
        ArrayList<View> found = new ArrayList<>();
        app.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
        View view = found.get(0);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
