package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsUseCase;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.services.AttendeeApi;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Screens of a signed-in attendee: roles, my profile, settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignedInScreensTest {

    @Rule public final ServerRule server = new ServerRule();

    /** My roles as the server gave them at sign-in; my profile shows my name and tiles. */
    @Test
    public void rolesAndProfileShowTheSignedInAttendee() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/roles");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("attendee", "exhibitor")));
        app.open("/my_profile");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Jo Smith", "Notes")));
    }

    /** The change-photo dialog on a linked attendee's own page lists its camera and gallery buttons, labelled, in its buttons group. */
    @Test
    public void changePhotoDialogLabelsItsButtons() throws Exception {
        server.getService().publish("ces.sqlite", "INSERT INTO settings_kv VALUES ('CONFIG_attendee_allow_profile_upload', '1', NULL)");
        AppRunner app = AppRunner.start();
        app.signIn(server);
        linkBadge(app);
        app.open("/my_profile");
        app.click("View profile");
        app.click(app.top().getString(R.string.change_photo_label));
        View buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttons);
        assertEquals(List.of(app.top().getString(R.string.camera), app.top().getString(R.string.gallery)), AppRunner.texts(buttons));
    }

    /** Settings of a signed-in attendee; the privacy row switches user tracking; logout signs out. */
    @Test
    public void settingsSwitchTrackingOffAndLogOut() throws Exception {
        AppRunner app = AppRunner.start();
        app.signIn(server);
        app.open("/settings");
        assertTrue(app.texts().toString(), app.texts().contains(app.top().getString(R.string.settings_attendee_list_opt_in)));
        AnalyticsUseCase analytics = Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsUseCase();
        boolean allowed = analytics.isTrackingAllowed();
        app.click(app.top().getString(R.string.settings_analytics_user_tracking_optin_title));
        assertEquals(!allowed, analytics.isTrackingAllowed());
        // the question "log out?" is answered yes (AppRunner's own run answers questions no)
        AppRunner.find(app.top().getWindow().getDecorView(), "Logout").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntilQuiet();
        assertFalse(AttendeeApi.getInstance().hasSyncAccount());
    }

    /** Links the account's badge on the attendee directory, which then downloads the attendees (the live and social screens need them). */
    static void linkBadge(AppRunner app) throws Exception {
        app.open("/attendee_list");
        app.click("Link badge");
        app.waitFor(() -> AttendeeApi.getInstance().getAttendee() != null);
    }
}
