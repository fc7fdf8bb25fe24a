package com.selbero.azimov.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.surveys.SurveysAppComponent;
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO;
import com.pritelor.library.feature.surveys.domain.answer.AnswerResultDTO;
import com.pritelor.library.feature.surveys.domain.answer.RatingQuestionAnswerDTO;
import com.pritelor.library.feature.surveys.domain.submit.SubmitDTO;
import com.pritelor.library.feature.surveys.domain.submit.SubmitResultDTO;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.services.AccountTest;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The app against the stand-in server (stubs/stubserver). The event comes from the server at start
 * (a change published there shows on the schedule), and a user's favourite, note and survey answer reach the server
 * and come back in a later sync after the sign-out cleared the user's data.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerRoundTripTest {

    /** The show itself, which data.json's survey sv1 is linked to. */
    private static final List<LinkedObjectDTO> SHOW = List.of(new LinkedObjectDTO("event", "ces"));

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void eventComesFromTheServerAndAUsersChangesComeBackAfterTheirDataIsCleared() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET subtitle = 'Welcome to the show, now in Hall A' WHERE serial = 1");
        AppRunner app = AppRunner.start();
        // the schedule opened after the start's update (the first one may have been read before the change was in)
        app.open("/schedule");
        app.waitFor(() -> app.texts().contains("Welcome to the show, now in Hall A"));

        pressStarOf(app.top().getWindow().getDecorView(), "Compilers for Everyone"); // session 4
        assertTrue(EventFavorites.isEventFavorite(4));
        app.signIn(server);
        NoteFavorites.saveNote("event", 2, "Ask about gears", 4f);
        SurveysAppComponent surveys = Product.getInstance().getAppComponent(SurveysAppComponent.class);
        // the show's survey as its screen loads it, then one answer
        assertEquals(List.of(), surveys.updateRepositoryUseCase().updateRepository().timeout(60, TimeUnit.SECONDS).toList().blockingGet());
        assertTrue(surveys.saveAnswerUseCase().saveAnswer(new RatingQuestionAnswerDTO("sv1", SHOW, "q1", null, 5))
                .timeout(60, TimeUnit.SECONDS).blockingGet() instanceof AnswerResultDTO.Success);
        assertTrue(submitShowSurvey() instanceof SubmitResultDTO.Success);
        app.open("/favorites");
        app.waitFor(ServerRoundTripTest::allSynchronised);

        AttendeeApi.getInstance().logout(app.top());
        assertFalse(EventFavorites.isEventFavorite(4));
        app.signIn(server);
        app.open("/favorites");
        app.waitFor(() -> EventFavorites.isEventFavorite(4) && NoteFavorites.getNote("event", 2) != null);
        assertEquals("Ask about gears", NoteFavorites.getNote("event", 2).note);
        // the survey's answers came back too: submitting again finds them (with none it answers an error)
        SubmitResultDTO again = submitShowSurvey();
        assertTrue(String.valueOf(again), again instanceof SubmitResultDTO.Success);
    }

    /** A change list the app cannot apply: the whole database is asked for, and "Download" brings the published one to the schedule. */
    @Test
    public void aWholeDatabaseComesWhenAChangeListCannotBeApplied() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET subtitle = 'Welcome to the show, now in Hall B' WHERE serial = 1");
        server.getService().publish("ces.sqlite", "UPDATE no_such_table SET name = 'x'");
        AppRunner app = AppRunner.start();
        app.waitFor(() -> !Prefs.getDefault().getString("pref_waiting_db_url_prompt", "").isEmpty());
        // on mobile data the main screen offers it when the user comes back
        app.open("/about");
        app.back();
        app.waitFor(() -> app.texts().contains("New event data is available"));
        app.click("Download");
        // the next screen opens the downloaded database once the download has ended
        app.waitFor(() -> !Database.isDownloading());
        app.open("/schedule");
        app.waitFor(() -> app.texts().contains("Welcome to the show, now in Hall B"));
    }

    /** A database download that broke off, and cannot be resumed because the server's file is no longer the same, starts over and brings the whole file. */
    @Test
    public void aBrokenOffDownloadOfAChangedFileStartsOver() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ces.sqlite_2");
        Files.write(file.toPath(), new byte[100]);
        HashMap<String, List<String>> headers = new HashMap<>();
        headers.put("ETag", List.of("\"an-earlier-file\""));
        headers.put("Content-Length", List.of("100000"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file + ".header"))) {
            out.writeObject(headers);
        }
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        XomoAPI.downloadFile(RuntimeEnvironment.getApplication(), file, "http://127.0.0.1:8080/db/ces.sqlite", null, done::complete);
        AccountTest.idleUntil(done::isDone);
        assertTrue(done.join());
        assertTrue(Database.isDbValid(file));
    }

    /** Presses the favourite star on the schedule row that shows the text. */
    private static void pressStarOf(View view, String text) {
        view = AppRunner.find(view, text);
        while (view.findViewById(R.id.favorite) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(R.id.favorite).performClick();
    }

    private static boolean allSynchronised() {
        try (Cursor favourites = EventFavorites.getUnsynchronisedEvents(); Cursor notes = NoteFavorites.getUnsynchronised()) {
            return !favourites.moveToFirst() && !notes.moveToFirst();
        }
    }

    private static SubmitResultDTO submitShowSurvey() {
        return Product.getInstance().getAppComponent(SurveysAppComponent.class).submitSurveyUseCase()
                .submit(new SubmitDTO("sv1", SHOW, true)).timeout(60, TimeUnit.SECONDS).blockingFirst();
    }
}
