package com.pritelor.library.feature.recommendations;

import static com.pritelor.library.feature.surveys.SurveysTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.FavoriteSyncApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/** Recommendations ("matches"), opened on their app path from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class RecommendationsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * J11, J13, J16: sessions chosen by an attendee who chose the same as the user are recommended; one long-pressed
     * and hidden leaves the list, the others stay; a recommended session's star favourites it, a tap opens it.
     */
    @Test
    public void sessionsChosenByLikeMindedAttendeesAreRecommended() throws Exception {
        // Sam, on his own phone, has chosen the keynote, the compilers workshop and the robots panel
        String token = JsonParser.parseString(post("v1/live/authenticate/", "{\"user\":\"sam@example.com\",\"pass\":\"secret2\"}"))
                .getAsJsonObject().get("token").getAsString();
        post("v1/favorite/sync/?token=" + token, "{\"favorites\":{\"schedule_list\":[{\"object_id\":1,\"value\":1},{\"object_id\":4,\"value\":1},{\"object_id\":5,\"value\":1}]}}");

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
