package com.pritelor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.ServerRule;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PushStatusChanged;
import com.selbero.azimov.view.emptyview.EmptyView;
import com.squareup.otto.Subscribe;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.fcm.AirshipFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** Push through the push SDK's stand-in, which takes off with the app (test-mode app key). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onPushStatusChanged(PushStatusChanged event) {
        events.add(event);
    }

    private static Bundle push(String alert, String deepLink) {
        Bundle bundle = new Bundle();
        bundle.putString("com.urbanairship.push.ALERT", alert);
        if (deepLink != null) {
            bundle.putString("deeplink", deepLink);
        }
        return bundle;
    }

    /** A push from FCM reaches the app's push listener, which tells the app on the bus. */
    @Test
    public void anArrivingPushIsPostedToTheApp() {
        assertTrue(Product.getInstance().getAppComponent(PushAppComponent.class).getService().isRunning());
        BusProvider.register(this);

        AirshipFirebaseMessagingService fcm = Robolectric.buildService(AirshipFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(push("Keynote moved to Hall A", null)));

        assertEquals(1, events.size());
    }

    /** Opening a notification with a deep link opens that path in the main screen. */
    @Test
    public void openingANotificationFollowsItsDeepLink() throws Exception {
        AppRunner app = AppRunner.start();
        NotificationInfo info = new NotificationInfo(new PushMessage(push("See the venues", "ces:///venues")));

        assertTrue(UAirship.shared().getPushManager().getNotificationListener().onNotificationOpened(info));

        app.runUntilQuiet();
        assertEquals("/venues", ((AzimovFragment) app.shown()).getNav().getPath());
    }

    /** The inbox screen; the SDK's inbox holds no messages here, and the screen says so. */
    @Test
    public void theInboxShowsItsState() throws Exception {
        AppRunner app = AppRunner.start();
        EmptyView inbox = app.open("/richpush").findViewById(R.id.ev_push_inbox);
        assertEquals("No messages", shownTitle(inbox));
    }

    /** A push announcing an inbox message, delivered by FCM to the push SDK. */
    private static void deliverMessage(String messageId, String alert) {
        Bundle bundle = push(alert, null);
        bundle.putString("_uamid", messageId);
        Robolectric.buildService(AirshipFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** A message that a push brings into the inbox is counted on the home screen's Messages tile. */
    @Test
    public void theMessagesTileCountsAnArrivingMessage() throws Exception {
        AppRunner app = AppRunner.start();
        View row = (View) AppRunner.find(app.open("/action_links").getWindow().getDecorView(), "Messages").getParent();
        TextView count = row.findViewById(R.id.count);

        deliverMessage("m1", "Doors open at 9");

        app.waitFor(() -> count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText()));
    }

    /** A message opened from the inbox shows its page and is read; its links set push tags and open app paths. */
    @Test
    public void anInboxMessageOpensAndItsLinksAct() throws Exception {
        AppRunner app = AppRunner.start();
        deliverMessage("m2", "Lunch is served in Hall B");
        app.open("/richpush");
        app.waitFor(() -> app.texts().contains("Lunch is served in Hall B"));

        app.click("Lunch is served in Hall B");
        WebView page = (WebView) ((ViewGroup) ((Fragment) app.shown()).getView()).getChildAt(0);
        assertEquals("Lunch is served in Hall B", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(UAirship.shared().getInbox().getMessage("m2").isRead());

        // links of the page, as the web view hands them on when tapped
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tagsetter:/lunch_alerts");
        assertTrue(UAirship.shared().getPushManager().getTags().contains("lunch_alerts"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ces://ces/schedule");
        app.runUntilQuiet();
        assertEquals("/schedule", ((AzimovFragment) app.shown()).getNav().getPath());
    }

    /** The settings screen's push switch opts the device in to push notifications. */
    @Test
    public void theSettingsSwitchOptsIn() throws Exception {
        AppRunner app = AppRunner.start();
        View root = app.open("/settings").getWindow().getDecorView();
        CompoundButton pushSwitch = (CompoundButton) ((View) AppRunner.find(root, app.top().getString(R.string.settings_push_opt_in)).getParent()).findViewById(R.id.switch_setting);
        assertFalse(pushSwitch.isChecked());

        pushSwitch.setChecked(true);

        assertTrue(Product.getInstance().getAppComponent(PushAppComponent.class).getService().isEnabled());
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
    }

    /** The title of the state the empty view shows (its state views are its children). */
    private static String shownTitle(EmptyView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) view.getChildAt(i).findViewById(R.id.empty_title)).getText().toString();
            }
        }
        return null;
    }
}
