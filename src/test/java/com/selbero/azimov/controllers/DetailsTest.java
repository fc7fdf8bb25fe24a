/*
 * Each test starts the app with AppRunner against the ServerRule's server, opens a path such as
 * /event?serial=1 and checks the texts on screen. The first test also checks the session's share
 * menu through shareGoesOutWithTheSession, and then follows a speaker page to one of its sessions.
 * The second builds a DetailsController from the DetailScreenComponent over the shown screen and
 * checks its sections after refresh and release. The third publishes an extra details_display row
 * before the app starts, then pauses and resumes the session fragment before tapping its favourite
 * row.
 */
package com.selbero.azimov.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.SubMenu;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsView;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The detail screens, built from the sections the event database's details_display names. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /** A session shows its header, description and location (and shares); a speaker the sessions, which open theirs. */
    @Test
    public void detailScreensShowTheirSections() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Opening Keynote", "About",
                "The year ahead in consumer technology.", "Location", "1 Harbour Road")));
        // The share check must run here, while the session screen is still shown, because it reads
        // app.top() and app.shown(); after the next open they would be the speaker's page.
        shareGoesOutWithTheSession(app);
        app.open("/index?serial=1");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Ada Byron", "Talks about computing engines.",
                "Sessions", "Opening Keynote", "Engines of Computing")));
        // Tapping a session in the speaker's list opens that session's own details, so its title
        // is expected together with its category, Talk.
        app.click("Engines of Computing");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Engines of Computing", "Talk")));
    }

    /** A details controller builds the page's sections on refresh and lets them go on release. */
    @Test
    public void detailsControllerRefreshBuildsTheSections() throws Exception {
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        // The cast only holds if /event shows a DetailsView; any other screen fails here with a
        // ClassCastException.
        DetailsController details = Product.getInstance().getScreenComponent(DetailScreenComponent.class)
                .createController((DetailsView) app.shown());
        details.refresh();
        // The order matters: refresh must fill the sections before release is checked to empty
        // them.
        assertFalse(details.getSections().isEmpty());
        details.release();
        assertTrue(details.getSections().isEmpty());
    }

    /** A session's favourite row, tapped after its screen was paused and resumed, says the session was added. */
    @Test
    public void theFavouriteRowSaysAddedWhenTappedAfterAPause() throws Exception {
        // The row is published before AppRunner.start so the app already has it when the session
        // screen is built; it gives sessions (type 'e') an add_favorite row at sort_order 3.
        server.getService().publish("ces.sqlite", "INSERT INTO details_display (serial, type, style, header_title, sort_order) VALUES (12, 'e', 'add_favorite', NULL, 3)");
        AppRunner app = AppRunner.start();
        app.open("/event?serial=1");
        Fragment details = (Fragment) app.shown();
        // Capping the fragment at STARTED pauses it without stopping it, and the cap at RESUMED
        // resumes it; commitNow applies each step at once, so the tap below meets a resumed
        // fragment.
        details.getParentFragmentManager().beginTransaction().setMaxLifecycle(details, Lifecycle.State.STARTED).commitNow();
        details.getParentFragmentManager().beginTransaction().setMaxLifecycle(details, Lifecycle.State.RESUMED).commitNow();
        app.click("ADD TO MY FAVORITES");
        assertTrue(app.texts().toString(), app.texts().contains("ADDED TO MY FAVORITES"));
    }

    /** The session's share menu offers the phone's sharing apps; the one picked gets the session's text. */
    private static void shareGoesOutWithTheSession(AppRunner app) {
        Activity activity = app.top();
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Share";
        messages.activityInfo.applicationInfo = new ApplicationInfo();
        messages.activityInfo.applicationInfo.packageName = "com.example.messages";
        // With exactly one app registered for a text/plain ACTION_SEND, the share list has a
        // single entry; with none, apps.getItem(0) would have nothing to return.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);

        // the options menu as the action bar asks the screen for it, then the share item's list of apps
        MenuBuilder menu = new MenuBuilder(activity);
        ((Fragment) app.shown()).onCreateOptionsMenu(menu, activity.getMenuInflater());
        ActionProvider share = MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        SubMenu apps = menu.addSubMenu("apps");
        share.onPrepareSubMenu(apps);
        ((MenuItemImpl) apps.getItem(0)).invoke();

        // Robolectric records the started intent on the activity's shadow instead of launching it,
        // so the test can read the intent picked from the menu.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.messages", sent.getComponent().getPackageName());
        assertEquals("I will be at Opening Keynote at Sample Show 2027.", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

}
