package com.pritelor.library.feature.surveys;

import static com.pritelor.library.feature.bot.BotTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncLoginRequest;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The event's surveys, opened on their app path from the main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class SurveysTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** The event's survey, answered and submitted; the server's answer marks it submitted and holds the answers. */
    @Test
    public void aSurveyIsAnsweredAndSubmitted() throws Exception {
        AppRunner app = AppRunner.start();
        signIn("jo@example.com", "secret1");
        app.open("/surveys");
        app.waitFor(() -> app.texts().contains("Will you come back next year?"));

        app.click("Yes");
        ((EditText) app.top().findViewById(R.id.et_survey_question_item)).setText("More seats");
        app.waitFor(() -> answered("o4") && answered("More seats"));
        tap(app, "Submit");
        app.waitFor(() -> app.texts().contains("Submitted"));
        // the answers reached the server: another phone of the same user gets them in its first sync
        URL sync = new URL("http://127.0.0.1:8080/v1/surveys/answers?data_version=0&token=" + Sync.getToken(Model.getDbName()));
        String answers = new String(sync.openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answers, answers.contains("More seats") && answers.contains("o4"));
    }

    /** The survey service's client renews an expired session with its refresh token and goes on. */
    @Test
    public void anExpiredSessionIsRenewedForTheSurveys() throws Exception {
        AppRunner app = AppRunner.start();
        signIn("jo@example.com", "secret1");
        String token = Sync.getToken(Model.getDbName());
        server.getService().expireSessions();
        app.open("/surveys");
        app.waitFor(() -> app.texts().contains("Will you come back next year?"));
        assertNotEquals(token, Sync.getToken(Model.getDbName()));
    }

    /** Signed out, a session's page shows the surveys row; it opens the session's surveys, which ask for a sign-in. */
    @Test
    public void aSessionsPageLeadsToItsSurveysWhichAskForASignIn() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        app.waitFor(() -> app.texts().contains("Tell us what you think"));
        app.click("Tell us what you think");
        app.waitFor(() -> app.texts().contains("Sign in to answer the surveys"));
    }

    /** A rating question that names no default starts at its lowest value. */
    @Test
    public void aRatingWithoutADefaultStartsAtItsLowestValue() throws Exception {
        JsonObject rating = server.getService().surveys().get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        rating.add("parameters", JsonParser.parseString("{\"min\": {\"value\": -2, \"text\": \"Disagree\"}, \"max\": {\"value\": 2, \"text\": \"Agree\"}}"));
        AppRunner app = AppRunner.start();
        signIn("jo@example.com", "secret1");
        app.open("/surveys");
        app.waitFor(() -> app.texts().contains("Disagree"));
        assertEquals(-2, ((DiscreteSeekBar) app.top().findViewById(R.id.sb_survey_slider)).getProgress());
    }

    /** Whether an answer with the value is kept on the phone. */
    private static boolean answered(String value) {
        try (android.database.Cursor answers = UserData.getInstance().getDatabase()
                .rawQuery("SELECT value FROM answer WHERE value LIKE ?", new String[] {"%" + value + "%"})) {
            return answers.moveToFirst();
        }
    }

    /** Signs in as the app's login screen does. */
    public static void signIn(String user, String password) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        SyncLoginRequest.login(RuntimeEnvironment.getApplication(), user, password, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override public void onResult(boolean success, int code) {
                done.complete(success);
            }

            @Override public void onError() {
                done.complete(false);
            }
        });
        for (long end = System.currentTimeMillis() + 45_000; System.currentTimeMillis() < end && !done.isDone(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getNow(false));
    }
}
