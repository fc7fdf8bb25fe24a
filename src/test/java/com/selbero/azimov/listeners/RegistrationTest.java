package com.selbero.azimov.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.CalendarContract;
import com.galnevel.ces.OktaSignInTest;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.EventSettingsTest;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.AgendaUtil;
import com.selbero.azimov.util.CalendarTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Sessions with limited seats, which an attendee registers for instead of favouriting them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** A signed-in attendee taps a limited-seat session's star in the schedule; the app asks to register, then registers. */
    @Test
    public void registerForALimitedSeatSessionFromTheSchedule() throws Exception {
        AppRunner app = scheduleWithConfirmedRegistration();
        // tapped by hand: the runner would answer the question with its negative button
        EventSettingsTest.starOf(app, "Audio Showcase").performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue("no question asked", question instanceof AlertDialog && question.isShowing());
        assertTrue(AppRunner.texts(question.getWindow().getDecorView()).contains(
                app.top().getString(R.string.schedule_event_unregistered_alert_message)));
        app.click(((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE));
        app.waitFor(() -> new Event(3).getUserDataCount() == 1);
    }

    /** Cancelling the question leaves the session unregistered; once registered, the star unregisters it. */
    @Test
    public void cancellingOrUnregisteringLeavesTheSessionUnregistered() throws Exception {
        AppRunner app = scheduleWithConfirmedRegistration();
        int[] expected = {0, 1, 0};
        for (int i = 0; i < 3; i++) {
            EventSettingsTest.starOf(app, "Audio Showcase").performClick();
            app.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(i == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE));
            int count = expected[i];
            app.waitFor(() -> new Event(3).getUserDataCount() == count);
        }
    }

    /** Signs in and opens the schedule, where the Audio Showcase needs a registration that the app confirms first. */
    private AppRunner scheduleWithConfirmedRegistration() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET registration_requirement = 1 WHERE serial = 3");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_registration_confirm', '1', NULL)");
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        app.open("/schedule");
        return app;
    }

    /** A session of a type closed to registration tells so in a dialog with the event's title and message. */
    @Test
    public void aClosedSessionsDialogShowsItsTitleAndMessage() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET registration_requirement = 1 WHERE serial = 3");
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_registration_restriction_values', '4', NULL), "
                + "('SEMANTICS_registration_blocked_title', 'Closed', NULL), ('CONFIG_registration_blocked_message', 'This session is by invitation.', NULL)");
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        app.open("/schedule");
        app.click(EventSettingsTest.starOf(app, "Audio Showcase"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Closed", shadowOf(dialog).getTitle().toString());
        assertEquals("This session is by invitation.", shadowOf(dialog).getMessage().toString());
    }

    /** With all favourites kept in the phone's calendar, a session registered for goes into it. */
    @Test
    public void aSessionRegisteredForGoesIntoThePhonesCalendar() throws Exception {
        server.getService().publish("ces.sqlite", "UPDATE event SET registration_requirement = 1 WHERE serial = 3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarTest.PhoneCalendar calendar = Robolectric.setupContentProvider(CalendarTest.PhoneCalendar.class, CalendarContract.AUTHORITY);
        AppRunner app = AppRunner.start();
        OktaSignInTest.signIn(app);
        AgendaUtil.setAllInCalendar(true); // the reminder dialog's "all sessions" choice
        app.open("/schedule");
        app.click(EventSettingsTest.starOf(app, "Audio Showcase"));
        app.waitFor(() -> calendar.events.stream().anyMatch(event -> "Audio Showcase".equals(event.getAsString(CalendarContract.Events.TITLE))));
    }
}
