/*
 * Checks, on a Robolectric run of the app against the test server, that a session made a favourite
 * from the schedule offers its reminder times. The test taps the session's favourite button on the
 * schedule, opens the favourites, taps the reminder button and reads the texts of the dialog that
 * opens.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The reminder of a favourite session. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReminderTest {

    @Rule public final ServerRule server = new ServerRule();

    /** A favourite session's reminder button offers the reminder times. */
    @Test
    public void favouriteSessionsReminderOffersTheCalendar() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppRunner app = AppRunner.start();
        app.open("/schedule");
        // a session no other test's agenda minds (the user's favourites stay for the next tests)
        View row = AppRunner.find(app.top().getWindow().getDecorView(), "Drone Racing");
        // Walks up from the matched text to the first ancestor holding a favourite button; a root
        // with none gives a null parent and a NullPointerException.
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.favorite).performClick();
        app.open("/favorites");
        app.top().findViewById(R.id.reminder).performClick();
        // The looper is paused, so settle runs the click's queued work before the latest dialog is
        // read.
        app.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppRunner.texts(dialog.getWindow().getDecorView());
        // The texts serve as the failure message, showing what the dialog held.
        assertTrue(texts.toString(), texts.containsAll(List.of("Session reminder", "None", "15 minutes before", "1 hour before", "Done")));
    }
}
