package com.pritelor.interests;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Interest in a session: the "I'm interested" action on its detail page (the content team adds the section) and on its schedule row. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InterestsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** Tapping "I'm interested" marks the session interested: the block then says so. */
    @Test
    public void aSessionIsMarkedInterested() throws Exception {
        server.getService().publish("ces.sqlite",
                "INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (20, 'e', 'interests', NULL, 5)");
        AppRunner app = AppRunner.start();
        app.open(new Nav(new Event(2)));
        app.click("I'm interested");

        app.waitFor(() -> app.texts().contains("Interested"));
    }

    /** Taking back the interest in a venue stores it: the venue is no longer a favourite. */
    @Test
    public void aVenuesInterestTakenBackIsStored() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, sort_order) VALUES (20, 'v', 'interests', 5)");
        AppRunner app = AppRunner.start();
        app.open(new Nav(new Venue(2)));
        app.click("I'm interested");
        app.waitFor(() -> app.texts().contains("Interested"));

        app.click("Interested");

        app.waitFor(() -> app.texts().contains("I'm interested"));
        assertFalse(new Venue(2).isFavorite());
    }

    /** The schedule's session rows carry the interest icon; pressing one marks its session. */
    @Test
    public void aScheduleRowsIconMarksItsSessionInterested() throws Exception {
        AppRunner app = AppRunner.start();
        View root = app.open("/schedulev2").getWindow().getDecorView();
        List<View> icons = described(root, "I'm interested");
        assertFalse(icons.isEmpty());

        app.click(icons.get(0));

        app.waitFor(() -> !described(root, "Interested").isEmpty());
    }

    /** A session starred on its page, beside the schedule on a tablet, shows as interested on its schedule row at once. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aSessionStarredOnItsPageShowsInterestedOnTheSchedule() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, sort_order) VALUES (20, 'e', 'add_favorite', 5)");
        AppRunner app = AppRunner.start();
        app.open("/schedulev2");
        app.click("Opening Keynote");
        View list = app.top().findViewById(R.id.frame_master);
        View page = app.top().findViewById(R.id.frame_slave);
        app.click(page.findViewById(R.id.favorite));

        app.waitFor(() -> !described(list, "Interested").isEmpty());
    }

    /** The views whose description is the text (the icons of an action row name their action so). */
    private static List<View> described(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !text.contentEquals(view.getContentDescription()));
        return found;
    }
}
