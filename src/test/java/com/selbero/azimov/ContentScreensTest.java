package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.model.PrefsGlobal;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The event's content screens, reached from the main screen as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentScreensTest {

    @Rule
    public final ServerRule server = new ServerRule();
    private AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = AppRunner.start();
    }

    @After
    public void stopServer() {
        server.stop();
        PrefsGlobal.reset();
    }

    /** A session's details show its name and subtitle. */
    @Test
    public void sessionDetailsShowTheSession() throws Exception {
        app.open("/event?serial=2");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Engines of Computing", "Talk")));
    }

    /** The session categories with their counts; a category lists only its sessions. */
    @Test
    public void sessionCategoryListsItsSessions() throws Exception {
        app.open("/event_category");
        assertTrue(app.texts().containsAll(List.of("Keynotes (2)", "Talks (3)", "Workshops (2)", "Social (1)")));
        app.click("Talks (3)");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Engines of Computing", "Robots at Home", "Thinking Machines")));
        assertFalse(texts.contains("Opening Keynote"));
    }

    /** The index categories (speakers, exhibitors) with counts; a category lists its entries. */
    @Test
    public void indexCategoryListsItsEntries() throws Exception {
        app.open("/index_category");
        assertTrue(app.texts().containsAll(List.of("Speakers (3)", "Exhibitors (3)")));
        app.click("Speakers (3)");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Ada Byron", "Grace Murray")));
    }

    /** The venue list by address; a venue's row opens its details. */
    @Test
    public void venueRowOpensTheVenuesDetails() throws Exception {
        app.open("/venues");
        assertTrue(app.texts().containsAll(List.of("Convention Centre", "Hall A", "Garden Stage")));
        app.click("Hall A");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Hall A", "Ground floor")));
    }

    /** My favourites and my notes show their tabs by kind. */
    @Test
    public void favouritesAndNotesShowTheirKinds() throws Exception {
        app.open("/favorites");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Schedule", "Speaker", "Venue")));
        app.open("/notes");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Export all notes", "Schedule", "Attendee")));
    }

    /** A speaker and a venue starred in their lists are listed on their tabs of my favourites. */
    @Test
    public void starredSpeakerAndVenueAreListedInFavourites() throws Exception {
        app.open("/index_category");
        app.click("Speakers (3)");
        star("Ada Byron");
        app.open("/venues");
        star("Hall A");
        app.open("/favorites");
        app.click("Speaker");
        app.waitFor(() -> app.texts().contains("Ada Byron"));
        app.click("Venue");
        app.waitFor(() -> app.texts().contains("Hall A"));
    }

    /** Taps the star of the row that shows the name. */
    private void star(String name) throws Exception {
        View row = AppRunner.find(app.top().getWindow().getDecorView(), name);
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        app.click(row.findViewById(R.id.favorite));
    }

    /** The about screen offers rating, telling a friend (its dialog opens) and feedback (a mail to the event's feedback address). */
    @Test
    public void aboutOffersRatingTellAFriendAndFeedback() throws Exception {
        app.open("/about");
        assertTrue(app.texts().containsAll(List.of("Rate this app", "Tell a friend", "Send feedback")));
        app.click("Send feedback");
        Intent mail = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of("feedback@sample-show.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        app.click("Tell a friend");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lv_intent_list).isShown()); // the phone's sharing apps
    }

    /** A sharing app picked in the tell-a-friend dialog (a mail app) is sent the share text. */
    @Test
    public void tellAFriendSendsTheShareTextToThePickedApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        AppRunner.installApp(mail, Intent.ACTION_SEND, "text/plain");
        app.open("/about");
        app.click("Tell a friend");
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lv_intent_list);
        int picked = 0;
        while (!mail.getPackageName().equals(((ResolveInfo) apps.getItemAtPosition(picked)).activityInfo.packageName)) {
            picked++;
        }
        // its row tapped; the app is not run on, as the picked mail app is only a name here
        apps.performItemClick(apps.getChildAt(picked - apps.getFirstVisiblePosition()), picked, picked);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Try CES: https://play.google.com/store/apps/details?id=com.galnevel.ces", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
