package com.dorralio.livesafesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Theme;
import com.dorralio.livesafesdk.featuretoggle.FeatureToggle;
import com.dorralio.livesafesdk.login.SelectCountryActivity;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.locationtracker.LocationResultHelper;
import com.zensarix.utils.RfiLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** The safety SDK as the app starts it: ZensaRixSDK.create with the key and secret from resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafetySdkTest {

    private static ZensaRixSDK startSdk(Context context) {
        return ZensaRixSDK.create(context, new ZensaRixAuth(
                context.getString(R.string.zensarix_access_key), context.getString(R.string.zensarix_secret_key)));
    }

    @Test
    public void settingsSelectTestModeOnThisMachineAndAnUnknownKeyIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        ZensaRixSDK sdk = startSdk(context);
        assertFalse(sdk.getSdkAuth().isProduction());
        assertEquals("http://localhost:8080/zensarix/v3/", sdk.getSdkAuth().getUrl(context));
        try {
            new ZensaRixAuth("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
            fail("a key without a known prefix must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void emergencyTrackingShowsItsNotificationAndItsStopActionEndsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ZensaRixSDK sdk = startSdk(app);
        Tip tip = new Tip.Builder().setId(7).setType(new TipType(19, "Emergency message", "", "", "", "")).build();

        AtomicBoolean started = new AtomicBoolean();
        sdk.startEmergencyTracking(tip, ignored -> started.set(true), Throwable::printStackTrace);
        assertTrue(started.get());
        assertTrue(sdk.isEmergencyTracking());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(LocationResultHelper.EMERGENCY_NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals("stop", notification.actions[0].title.toString());

        try {
            notification.actions[0].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sdk.isEmergencyTracking());
        assertNull(shadowOf(manager).getNotification(LocationResultHelper.EMERGENCY_NOTIFICATION_ID));
    }

    @Test
    public void phoneRegistrationListsTheBundledCountriesByName() {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app).setTheme(new Theme.Builder(app).setActionBarTitle("Safety").build());
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.countriesRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(13, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tvCountry);
        assertEquals("Australia", first.getText().toString());
    }

    @Test
    public void broadcastShortcutsAreParsedAndStrippedFromTheMessage() {
        RfiLiteHelper helper = new RfiLiteHelper("Please report [[3, 7]]");
        assertEquals(2, helper.getRfiLites().size());
        assertEquals(new RfiLiteHelper.RfiLite(7), helper.getRfiLites().get(1));
        assertEquals("Please report ", helper.getProcessedMessage());

        RfiLiteHelper plain = new RfiLiteHelper("No links [[x]]");
        assertFalse(plain.hasRfiLites());
        assertEquals("No links [[x]]", plain.getProcessedMessage());
    }

    @Test
    public void featureTogglesFollowTheServerListWhileALocalOverrideWins() {
        FeatureToggle toggles = FeatureToggle.INSTANCE;
        toggles.getAndSetFeatureToggleSharedPrefAndLoadSavedPrefsForUser(5, 3, RuntimeEnvironment.getApplication());
        toggles.setTogglesFromApi(Collections.singletonList("bypass"), 3);
        assertTrue(toggles.isFeatureEnabled("bypass"));
        assertFalse(toggles.isFeatureEnabled("other"));

        toggles.toggleFeature("bypass", false, 3);
        toggles.setTogglesFromApi(Collections.singletonList("bypass"), 3);
        assertFalse(toggles.isFeatureEnabled("bypass"));
    }
}
