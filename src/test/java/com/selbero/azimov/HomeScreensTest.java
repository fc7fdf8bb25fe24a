package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Screens of the main screen's paths: home tiles, tabs, the attendee directory and its sign-in, the map's regions, direct messages, discover, evaluations, logout and tags. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    private AppRunner app;

    @Before
    public void startApp() throws Exception {
        app = AppRunner.start();
    }

    /** The home tiles; "About the show" opens the about screen, "Contact the organisers" an e-mail to them. */
    @Test
    public void homeTilesOpenWhatTheyName() throws Exception {
        app.open("/action_links");
        assertTrue(app.texts().containsAll(List.of("About the show", "Contact the organisers", "Rate this app")));
        app.click("About the show");
        assertTrue(app.shown() instanceof About_Fragment);
        app.back();
        app.click("Contact the organisers");
        Intent mail = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(List.of("info@sample-show.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    /** A photo gallery tile, in an event with no photo service set up, leaves the home tiles showing. */
    @Test
    public void galleryTileWithoutAPhotoService() throws Exception {
        com.selbero.azimov.model.Database.getDatabase().getDatabase().execSQL("INSERT INTO action_links (serial, title, action_type, action_value, parent_ref, sort_order)"
                + " VALUES (5, 'Photos', 'gallerypreview', '', '0', 0)");
        app.open("/action_links");
        assertTrue(app.texts().toString(), app.texts().contains("About the show"));
    }

    /** A tabs link shows its tabs with the selected one open; a tab's title switches to it. */
    @Test
    public void tabsLinkShowsItsTabs() throws Exception {
        app.open("/tabs?tabs=" + URLEncoder.encode("[{\"url\":\"/venues\",\"title\":\"Places\"},"
                + "{\"url\":\"/action_links\",\"title\":\"Home\",\"selected\":true}]", "UTF-8"));
        ViewPager pager = app.top().findViewById(R.id.vp_fragment_viewpager);
        assertTrue(app.texts().containsAll(List.of("Places", "Home", "Contact the organisers")));
        assertEquals(1, pager.getCurrentItem());
        app.click("Places");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(app.texts().contains("Garden Stage"));
    }

    /** The attendee directory asks a guest to sign in; its Login opens the organiser's sign-in page; signed in there, it lists the attendees. */
    @Test
    public void attendeeDirectoryAfterSignIn() throws Exception {
        app.open("/attendee_list");
        app.click("Login");
        app.signInOnPage();
        app.waitFor(() -> app.texts().contains("Industry"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Industry", "Press")));
        app.click("Industry");
        app.waitFor(() -> app.texts().contains("Sam Lee"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Jo Smith", "Sam Lee")));
        assertFalse(app.texts().contains("Kim Novak"));
    }

    /** The map screen's region selector lists the event's outdoor and indoor maps. */
    @Test
    public void mapRegionSelectorListsTheRegions() throws Exception {
        app.open("/map");
        app.click(app.top().findViewById(R.id.map_header_change));
        assertEquals(List.of("Outdoor map", "Campus", "Indoor map", "Convention Centre indoor"),
                AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The inbox is empty at first; a message written to an attendee shows in the conversation and in the inbox. */
    @Test
    public void directMessageToAnAttendee() throws Exception {
        app.signIn(server);
        linkBadge();
        app.open("/inbox");
        assertTrue(app.texts().contains(app.top().getString(R.string.attendee_direct_message_empty)));
        app.open("/messages?serial=1002");
        ((EditText) app.top().findViewById(R.id.edit_text_message)).setText("Hello Sam");
        app.click("Send");
        app.waitFor(() -> app.texts().contains("Hello Sam"));
        assertTrue(app.texts().toString(), app.texts().contains("Hello Sam"));
        app.open("/inbox");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Sam Lee", "Hello Sam")));
    }

    /** The discover wall shows its tiles (a session, a speaker, a venue); a tile opens its item. */
    @Test
    public void discoverTileOpensItsItem() throws Exception {
        app.open("/discover");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Opening Keynote", "Ada Byron", "Hall A")));
        app.click("Hall A");
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().contains("Ground floor"));
    }

    /** A track played on the discover wall plays in the wall's player. */
    @Test
    public void discoverPlaysATrack() throws Exception {
        String track = "http://127.0.0.1:8080/keynote.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app.open("/discover");
        EventObj.playMediaUrl((FragmentActivity) app.top(), track, "Opening Keynote", null);
        app.settle();
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
    }

    /** The evaluations show their pending and completed tabs, each telling when it has none. */
    @Test
    public void evaluationsTellWhenNoneAreLeft() throws Exception {
        app.open("/feedback");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of(app.top().getString(R.string.feedbacks_tab_pending), app.top().getString(R.string.feedbacks_tab_completed),
                app.top().getString(R.string.feedbacks_pending_empty))));
        app.click(app.top().getString(R.string.feedbacks_tab_completed));
        assertTrue(app.texts().toString(), app.texts().contains(app.top().getString(R.string.feedbacks_completed_empty)));
    }

    /** The logout path asks first: cancelled (as the runner answers), the user stays signed in; "Log out" signs out. */
    @Test
    public void logoutSignsOut() throws Exception {
        app.signIn(server);
        app.open("/logout_dialog");
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question != null && AppRunner.texts(question.getWindow().getDecorView()).contains(app.top().getString(R.string.logout_prompt)));
        assertTrue(AttendeeApi.getInstance().hasSyncAccount());
        ReplaceInfoUtil.handleNav(new Nav("/logout_dialog"));
        app.settle();
        app.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.waitFor(() -> !AttendeeApi.getInstance().hasSyncAccount());
    }

    /** A signed-in attendee edits their tags: a suggestion picked and saved stays among their tags, and its tag list lists them. */
    @Test
    public void attendeeAddsATag() throws Exception {
        app.signIn(server);
        linkBadge();
        app.open("/tags_selection?serial=1001");
        ViewGroup holder = app.top().findViewById(R.id.layout_tags_holder);
        assertEquals(List.of("audio", "robotics"), AppRunner.texts(holder));
        ListView suggestions = app.top().findViewById(R.id.list_auto_complete);
        for (int i = 0; i < suggestions.getCount(); i++) {
            if ("displays".equals(((Tag) suggestions.getItemAtPosition(i)).getName())) {
                suggestions.performItemClick(null, i, suggestions.getItemIdAtPosition(i));
            }
        }
        assertEquals(List.of("audio", "robotics", "displays"), AppRunner.texts(holder));
        app.click("SAVE");
        app.open("/tags_selection?serial=1001");
        holder = app.top().findViewById(R.id.layout_tags_holder);
        assertTrue(AppRunner.texts(holder).toString(), AppRunner.texts(holder).containsAll(List.of("audio", "robotics", "displays")));
        // the tag's list lists the attendee who now carries it
        app.open("/tags_list?serial=3");
        app.waitFor(() -> app.texts().contains("Jo Smith"));
    }

    /** A tag tapped among the attendee's tags is taken off them, and stays off once saved. */
    @Test
    public void attendeeRemovesATag() throws Exception {
        app.signIn(server);
        linkBadge();
        app.open("/tags_selection?serial=1001");
        app.click("audio");
        assertEquals(List.of("robotics"), AppRunner.texts(app.top().findViewById(R.id.layout_tags_holder)));
        app.click("SAVE");
        app.open("/tags_selection?serial=1001");
        assertEquals(List.of("robotics"), AppRunner.texts(app.top().findViewById(R.id.layout_tags_holder)));
    }

    /** Links the signed-in account's badge from the attendee directory, which then downloads the attendees. */
    private void linkBadge() throws Exception {
        app.open("/attendee_list");
        app.click("Link badge");
        app.waitFor(() -> app.texts().contains("Industry"));
    }

}
