/*
 * Exercises a signed-in attendee's live features: the session stream, polls and direct messages.
 * Setup installs the event database, signs in through AccountTest.login and derives event 1's
 * session key for SessionLiveApi. Each test stores data locally, starts a sync, and then uses
 * AccountTest.idleUntil to run the main looper until a completion future or a condition on the
 * user database holds. The count helper returns row counts from that database to check what each
 * sync wrote back.
 */
package com.selbero.azimov.services;

import static com.selbero.azimov.services.AccountTest.idleUntil;
import static com.selbero.azimov.services.AccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventDatabaseTest;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import java.util.concurrent.CompletableFuture;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A signed-in attendee at a session: live questions, polls, and direct messages to another attendee. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SessionLiveTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private Context context;
    private String session;

    /**
     * Runs before each test. login has already idled until its future completed, so join returns
     * at once and every test starts signed in.
     */
    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EventDatabaseTest.install(context);
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        // The key is used by the stream and poll tests.
        session = SessionLiveApi.getSessionKey(new Event(1));
    }

    /** A question asked in the session's live stream is sent and comes back as the server keeps it. */
    @Test
    public void questionIsPostedToTheSessionStream() throws Exception {
        SessionLiveStreamMessages.addMessage(context, session, "Will the slides be shared?",
                SessionLiveStreamMessages.StreamType.MESSAGE, null, true);
        SessionLiveApi.getInstance().syncStreamMessages(context, session);
        // Polls until one stream row carries synchronised = 1, which marks the question as sent.
        idleUntil(() -> count("SELECT * FROM SessionLiveStreamMessages WHERE synchronised = 1") == 1);
        // The kept row must still have the question's text and anonymous = 1.
        assertEquals(1, count("SELECT * FROM SessionLiveStreamMessages WHERE message = 'Will the slides be shared?' AND anonymous = 1"));
    }

    /** The session's poll comes down, the attendee's vote goes up and is counted in the results. */
    @Test
    public void voteIsCountedInThePollResults() throws Exception {
        CompletableFuture<Boolean> polls = new CompletableFuture<>();
        // The first sync brings the session's polls down, so poll 1 exists locally before the vote
        // is saved.
        SessionLiveApi.getInstance().syncPolls(context, session, polls::complete);
        idleUntil(polls::isDone);
        assertTrue(polls.join());

        // Records "Robotics" as the answer to poll 1 locally; the next syncPolls sends it.
        SessionLivePolls.saveAnswers(context, session, 1, new JSONArray().put("Robotics"), false);
        CompletableFuture<Boolean> voted = new CompletableFuture<>();
        SessionLiveApi.getInstance().syncPolls(context, session, voted::complete);
        idleUntil(voted::isDone);
        // answers_sent = 1 shows the vote went up. The results '[0,1,0]' hold one count per
        // option, expected with the single vote on the second option.
        assertEquals(1, count("SELECT * FROM SessionLivePolls WHERE _id = 1 AND answers_sent = 1 AND results = '[0,1,0]'"));
    }

    /** A direct message to another attendee is sent and kept in the conversation. */
    @Test
    public void directMessageIsSentToAnotherAttendee() throws Exception {
        CompletableFuture<Boolean> directory = new CompletableFuture<>();
        // Only completion is awaited; the message below is addressed to attendee 1002 once the
        // directory sync has finished.
        AttendeeApi.getInstance().syncAttendeeDb(context, directory::complete);
        idleUntil(directory::isDone);

        DirectMessages.queueOutgoingMessage(context, 1002, "Meet at the robotics demo?");
        AttendeeMessagingApi.getInstance().syncDirectMessages(context);
        idleUntil(() -> count("SELECT * FROM DirectMessages WHERE synchronised = 1") > 0);
        // Once a synchronised row appears, no queued message may remain unsent.
        try (Cursor pending = DirectMessages.getUnsynchronisedMessages(context)) {
            assertEquals(0, pending.getCount());
        }
    }

    private static int count(String sql) {
        // Counts the rows that the query returns from the user database; try-with-resources closes
        // the cursor.
        try (Cursor cursor = UserData.getInstance().getDatabase().rawQuery(sql, null)) {
            return cursor.getCount();
        }
    }
}
