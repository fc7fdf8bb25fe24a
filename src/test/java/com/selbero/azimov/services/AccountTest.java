package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.galnevel.ces.OktaSignInTest;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.EventDatabaseTest;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.pritelor.core.model.Product;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import stubserver.StubServer;

/** The attendee's account against the stand-in server: sign-in, token refresh, logout and the synced data. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private Context context;

    @Before
    public void startServerAndDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EventDatabaseTest.install(context);
    }

    /** E-mail and password sign in and the profile comes with it; a wrong password doesn't. */
    @Test
    public void signInWithEmailAndPassword() throws Exception {
        assertNotEquals(200, login("jo@example.com", "wrong").join().intValue());
        assertFalse(AttendeeApi.getInstance().hasSyncAccount());

        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        assertTrue(AttendeeApi.getInstance().hasSyncAccount());
        assertEquals("Jo Smith", AttendeeApi.getInstance().getProfile().getName());
    }

    /** A request with a token the server no longer takes refreshes the token and goes through. */
    @Test
    public void rejectedTokenIsRefreshedAndTheRequestRetried() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        Sync.getUserPrefs().putString("Sync_token", "stale");

        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        FavoriteSyncApi.getInstance().syncFavorites(synced::complete);
        idleUntil(synced::isDone);
        assertTrue(synced.join());
        assertNotEquals("stale", Sync.getToken(Model.getDbName()));
    }

    /** A token rejected again just after its refresh fails that sync only: the next rejected token is refreshed at once. */
    @Test
    public void tokenRejectedAgainAfterItsRefreshDoesNotHoldUpTheNextRefresh() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        assertTrue(syncWithToken("old"));
        assertFalse(syncWithToken("old"));
        assertTrue(syncWithToken("older"));
    }

    /** Logging out ends the session on the server and forgets it on the device. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        String token = Sync.getToken(Model.getDbName());
        assertEquals(200, status("v1/favorite/sync/?token=" + token));

        AttendeeApi.getInstance().logout(Robolectric.buildActivity(android.app.Activity.class).get());
        idleUntil(() -> status("v1/favorite/sync/?token=" + token) == 401);
        assertFalse(AttendeeApi.getInstance().hasSyncAccount());
    }

    /** A favourite goes up to the account and the account's favourites come down. */
    @Test
    public void favouritesSyncWithTheAccount() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        EventFavorites.setFavorite(3, true);
        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        FavoriteSyncApi.getInstance().syncFavorites(synced::complete);
        idleUntil(synced::isDone);
        assertTrue(synced.join());
        // the answer is applied on the sync thread after the listener hears of it
        idleUntil(() -> !hasRows(EventFavorites.getUnsynchronisedEvents()));
    }

    /** The attendee directory is downloaded for the signed-in user and attached to the event database. */
    @Test
    public void attendeeDirectoryIsDownloadedAndAttached() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        AttendeeApi.getInstance().syncAttendeeDb(context, synced::complete);
        idleUntil(synced::isDone);
        assertTrue(synced.join());
        // read as the app reads it: the attached flag alone is cleared by the database restart that ends the sync
        idleUntil(() -> AttendeeApi.getInstance().getAttendee() != null);
        assertEquals("Jo Smith", AttendeeApi.getInstance().getAttendee().name());
    }

    /** A profile edit, saved as the profile screen saves it, goes to the server and comes back in the directory. */
    @Test
    public void profileEditReachesTheDirectory() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        CompletableFuture<Boolean> directory = new CompletableFuture<>();
        AttendeeApi.getInstance().syncAttendeeDb(context, directory::complete);
        idleUntil(directory::isDone);

        CompletableFuture<Boolean> saved = new CompletableFuture<>();
        AttendeeApi.getInstance().updateProfile(java.util.Map.of("first_name", "Joanna"), null, saved::complete);
        idleUntil(saved::isDone);
        assertTrue(saved.join());
        // the directory that comes back is swapped in by a background call: its row is read once that is done
        idleUntil(() -> "Joanna Smith".equals(new Attendee(AttendeeApi.getInstance().getAttendeeId()).name()));
    }

    /** Signing in tags the push registration with the user's roles and tags; a favourite venue tags it too. */
    @Test
    public void signInAndFavouritesTagThePushRegistration() throws Exception {
        // notifications on, as the settings screen's switch turns them on
        Product.getInstance().getAppComponent(com.pritelor.push.PushAppComponent.class).getService().setEnabled(true);
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        PushServiceAdapter push = Product.getInstance().getAppComponent(PushServiceAdapter.class);
        assertTrue(push.getTags().toString(), push.getTags().containsAll(java.util.List.of("role/attendee", "role/exhibitor", "ua_tag/industry")));
        com.selbero.azimov.model.userData.VenueFavorites.addFavorite(new com.selbero.azimov.model.Venue(2));
        assertTrue(push.getTags().toString(), push.getTags().containsAll(java.util.List.of("venues/2", "venues/Hall A")));
    }

    /** An attendee's extra data, fetched as the attendee's details fetch it, is kept for the details. */
    @Test
    public void attendeesExtraDataIsFetchedAndKept() throws Exception {
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        new AuxAttendeeSyncApi("1002").sync();
        idleUntil(() -> new com.selbero.azimov.model.AttendeeSyncTime("1002").isFresh());
        assertEquals("Harbour Retail", new com.selbero.azimov.model.Attendee(1002).getAuxDataExtensionByKey("company"));
    }

    /** A note typed on a session's page is kept once the page is left: in Notes, on the page again, and on the server. */
    @Test
    public void noteTypedOnASessionPageIsKept() throws Exception {
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        app.open("/event?serial=2");
        ((EditText) app.top().findViewById(R.id.notesEditText)).setText("Ask about gears");
        app.open("/notes");
        assertTrue(app.texts().toString(), app.texts().contains("Engines of Computing"));
        app.open("/event?serial=2");
        assertEquals("Ask about gears", ((EditText) app.top().findViewById(R.id.notesEditText)).getText().toString());
        app.waitFor(() -> synced("v1/note/sync/").contains("Ask about gears"));
    }

    /** A session's feedback: the unanswered required rating is flagged; rated, a yes and a comment reach the server. */
    @Test
    public void sessionFeedbackIsAnsweredAndSent() throws Exception {
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        app.open("/event?serial=2");
        app.click(app.top().getString(R.string.submit_feedback));
        TextView rating = (TextView) AppRunner.find(app.top().getWindow().getDecorView(), "How would you rate this session? *");
        assertEquals(app.top().getColor(R.color.feedback_error_color), rating.getCurrentTextColor());

        // the fourth star touched
        rate(app, 4);
        app.click(app.top().findViewById(R.id.feedback_yes));
        ((EditText) app.top().findViewById(R.id.feedbackEditText)).setText("More demos please");
        app.click(app.top().getString(R.string.submit_feedback));
        app.waitFor(() -> synced("v2/feedback/sync/").contains("More demos please"));
        java.util.Map<String, String> held = new java.util.HashMap<>();
        for (com.google.gson.JsonElement answer : com.google.gson.JsonParser.parseString(synced("v2/feedback/sync/"))
                .getAsJsonObject().getAsJsonArray("feedback")) {
            held.put(answer.getAsJsonObject().get("question_id").getAsString(), answer.getAsJsonObject().get("values").toString());
        }
        // -1: the attendance that the submit records
        assertEquals(java.util.Map.of("-1", "[\"1\"]", "1", "[4]", "2", "[\"1\"]", "3", "[\"More demos please\"]"), held);
    }

    /** A session left as "did not attend" earlier: its feedback is still submitted. */
    @Test
    public void feedbackAfterDidNotAttendIsSent() throws Exception {
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        // as the "did not attend" button saved it
        com.selbero.azimov.model.userData.FeedbackAnswer attendance = new com.selbero.azimov.model.userData.FeedbackAnswer("2", "e", 1, -1L);
        attendance.setAnswerNotApplicable();
        attendance.save();
        app.open("/event?serial=2");
        rate(app, 4);
        app.click(app.top().getString(R.string.submit_feedback));
        app.waitFor(() -> synced("v2/feedback/sync/").contains("[4]"));
    }

    /** A required button question, pressed, lets the form be submitted. */
    @Test
    public void pressedRequiredButtonQuestionLetsTheFormBeSubmitted() throws Exception {
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        addQuestion("'Enter the prize draw', 'button', NULL, NULL, 1");
        app.open("/event?serial=2");
        rate(app, 4);
        app.click("Enter the prize draw");
        app.click(app.top().getString(R.string.submit_feedback));
        // the attendance that only the submit records
        app.waitFor(() -> synced("v2/feedback/sync/").contains("[\"1\"]"));
    }

    /** A slider from 1 saves the value the user lets go at. */
    @Test
    public void sliderFromOneSavesTheChosenValue() throws Exception {
        AppRunner app = AppRunner.start();
        addQuestion("'How many hours did you stay?', 'slider', '{\"min\": 1, \"max\": 20}', NULL, 0");
        app.open("/event?serial=2");
        android.widget.SeekBar slider = app.top().findViewById(R.id.sb_feedback_slider);
        slider.setProgress(10);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("[\"1.5\"]", new com.selbero.azimov.model.userData.FeedbackAnswer("2", "e", 1, 4).loadAnswer());
    }

    /** Adds question 4 (title, type, options, hint, required) to the session's feedback set. */
    private static void addQuestion(String values) {
        com.selbero.azimov.model.Database.getDatabase().getDatabase().execSQL("INSERT INTO feedback_question VALUES (4, " + values + ", NULL)");
        com.selbero.azimov.model.Database.getDatabase().getDatabase().execSQL("INSERT INTO feedback_set VALUES (4, 1, 4, 4)");
    }

    /** Touches the star of the rating, as a user does. */
    private static void rate(AppRunner app, int stars) {
        RatingBar bar = app.top().findViewById(R.id.genericRatingBar);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
    }

    /** What the server holds for the signed-in user at a sync endpoint, read as another phone of the user would. */
    private static String synced(String path) {
        try (java.io.InputStream in = new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/" + path + "?token="
                + Sync.getToken(Model.getDbName())).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasRows(android.database.Cursor cursor) {
        try (android.database.Cursor c = cursor) {
            return c.moveToFirst();
        }
    }

    /** The reception, shown to attendees who may see the attendee list, stays hidden until such a user signs in. */
    @Test
    public void restrictedSessionShowsOnceAPermittedUserSignsIn() throws Exception {
        idleUntil(() -> !EventDatabaseTest.found("Reception").isEmpty() || com.selbero.azimov.util.SqliteDB.tableExists(
                com.selbero.azimov.model.Database.getDatabase(), "Allowed"));
        assertEquals(java.util.List.of(), EventDatabaseTest.found("Reception"));
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        assertEquals(java.util.List.of("Evening Reception"), EventDatabaseTest.found("Reception"));
    }

    /** The profile's tiles: notes for anyone, the message inbox once a user who may message signs in and is in the directory. */
    @Test
    public void profileTilesFollowTheSignIn() throws Exception {
        assertEquals(java.util.List.of("Notes"), tiles());
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        CompletableFuture<Boolean> directory = new CompletableFuture<>();
        AttendeeApi.getInstance().syncAttendeeDb(context, directory::complete);
        idleUntil(directory::isDone);
        assertEquals(java.util.List.of("Notes", "Inbox"), tiles());
    }

    private static java.util.List<String> tiles() {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (com.selbero.azimov.interfaces.ProfileTile tile : Product.getInstance().getProfileTileFactory().getProfileTiles()) {
            titles.add(tile.getTitle());
        }
        return titles;
    }

    /** Syncs the favourites with the token as the stored one; true when the sync went through. */
    private static boolean syncWithToken(String token) throws InterruptedException {
        Sync.getUserPrefs().putString("Sync_token", token);
        CompletableFuture<Boolean> synced = new CompletableFuture<>();
        FavoriteSyncApi.getInstance().syncFavorites(synced::complete);
        idleUntil(synced::isDone);
        return synced.join();
    }

    /** Signs in as the app's login does; completes with 200, or the server's error code. */
    static CompletableFuture<Integer> login(String user, String password) throws InterruptedException {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        SyncLoginRequest.login(RuntimeEnvironment.getApplication(), user, password, new SyncLoginRequest.OnSyncLoginRequest() {
            @Override public void onResult(boolean success, int code) {
                result.complete(success ? 200 : code);
            }
            @Override public void onError() {
                result.complete(-1);
            }
        });
        idleUntil(result::isDone);
        return result;
    }

    private static int status(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/" + path).openConnection();
            return connection.getResponseCode();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (the app's threads work meanwhile) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
