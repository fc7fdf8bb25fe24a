/*
 * Signs in to the test server, opens the attendee list and links the badge so the attendee data is
 * fetched, then opens the tags path for serial 1001. It collects each tag row's name from the tags
 * recycler and checks the sorted set. It then taps the robotics row and checks that an attendee
 * holding that tag appears.
 */
package com.pritelor.core.fragment.attendeetags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Set;
import java.util.TreeSet;

/** An attendee's tags are listed; tapping one opens the attendees with that tag. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AttendeeTagsFragmentTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theAttendeesTagsAreListedAndOpenTheirAttendees() throws Exception {
        // signed in, so the attendee list (with its tags) is there
        AppRunner app = AppRunner.start();
        app.signIn(server);
        // linking the badge downloads the attendee list, which holds the tags' names
        app.open("/attendee_list");
        app.click("Link badge");
        // Polls at most 60 times, running queued work each time, until a tag name appears in the
        // texts. The loop also ends if it never does, and the later assertions then fail.
        for (int i = 0; i < 60 && !app.texts().contains("Industry"); i++) {
            app.runUntilQuiet();
        }
        app.open("/tags?serial=1001");
        app.settle();
        // Only rows the recycler has laid out are its children, so the check sees the rows that
        // are on screen.
        RecyclerView tags = app.top().findViewById(R.id.rv_tags);
        // A TreeSet sorts the names and drops duplicates, so row order does not matter: rows
        // "robotics" then "audio" print as "[audio, robotics]".
        Set<String> names = new TreeSet<>();
        // Stays null if no row reads exactly "robotics".
        TextView robotics = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView name = tags.getChildAt(i).findViewById(R.id.txt_tag_name);
            names.add(name.getText().toString());
            if ("robotics".contentEquals(name.getText())) {
                robotics = name;
            }
        }
        assertEquals("[audio, robotics]", names.toString());

        app.click(robotics);
        assertTrue(app.texts().toString(), app.texts().contains("Jo Smith"));
    }
}
