package com.selbero.azimov.listeners;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Sessions with limited seats, which an attendee registers for instead of favouriting them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** J10: a signed-in attendee registers for a session from its schedule row, then unregisters. */
    @Test
    public void registerAndUnregisterFromTheSchedule() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET registration_requirement = 1 WHERE serial = 3");
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/schedule");
        View row = AppRunner.find(app.top().getWindow().getDecorView(), "Audio Showcase");
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        app.click(row.findViewById(R.id.favorite));
        assertEquals(1, new Event(3).getUserDataCount());
        app.click(row.findViewById(R.id.favorite));
        assertEquals(0, new Event(3).getUserDataCount());
    }
}
