/*
 * Checks that a signed-in attendee's post reaches the social feed. The setup installs the event
 * database, signs in against the rule's server, syncs the attendee directory and waits until the
 * signed-in attendee is loaded. The test then saves a post locally, asks the message API to send
 * pending messages, and passes once the store holds no unsynced messages.
 */
package com.selbero.azimov.services;

import static com.selbero.azimov.services.AccountTest.idleUntil;
import static com.selbero.azimov.services.AccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.EventDatabaseTest;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.store.SocialMessageStore;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A signed-in attendee in the directory: the private social feed and their own profile. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocialTest {

    /**
     * Gives the test its server, whose service answers the sign-in, the directory sync and the
     * message send.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private Context context;

    @Before
    public void signInWithTheDirectory() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EventDatabaseTest.install(context);
        // The sign-in future yields a status code, and anything but 200 stops the setup here.
        assertEquals(200, login("jo@example.com", "secret1").join().intValue());
        // The sync reports its end only through a callback, so completing a future from it gives
        // idleUntil something to poll while the paused looper runs the queued work.
        CompletableFuture<Boolean> directory = new CompletableFuture<>();
        AttendeeApi.getInstance().syncAttendeeDb(context, directory::complete);
        idleUntil(directory::isDone);
        // The sync ending does not by itself mean the attendee is loaded, so the attendee gets its
        // own wait.
        idleUntil(() -> AttendeeApi.getInstance().getAttendee() != null);
    }

    /** A post made as the post screen makes it is sent to the feed and marked synced. */
    @Test
    public void postGoesToTheSocialFeed() throws Exception {
        // The post is built from the attendee loaded in setup, and its tag list matches the
        // hashtag in its text.
        SocialMessage post = new SocialMessage(UUID.randomUUID().toString(), null, AttendeeApi.getInstance().getAttendee(),
                new Date(), 0, 0, null, null, "Robots everywhere #ces", null, null, false, List.of("ces"), true, null);
        SocialMessageStore store = SocialMessageStore.newInstance();
        store.saveMessage(post, true, false);
        SocialMessageApi.getInstance().sendPendingMessages();
        // Success means the unsynced list is empty, which only happens once the send has gone
        // through.
        idleUntil(() -> store.getUnsyncedMessages().isEmpty());
    }
}
