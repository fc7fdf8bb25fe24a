package com.dorralio.livesafesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone around the safety SDK in tests: the app's own Controller has made the SDK (ProductCustom) and started its
 * session on the stand-in server; this runs the main looper, builds the activities and runs the services that the
 * app starts, as the system would.
 */
public final class SafetyApp {

    private SafetyApp() {
    }

    /**
     * Clears the SDK's process-wide singletons (tables, preferences, tracker, push observers) and the app's event bus,
     * as a new process has them: Robolectric gives every test a new Application in the same JVM. TestController calls it first.
     */
    public static void newProcess() {
        String[][] fields = {{"com.dorralio.livesafesdk.utils.Prefs", "sharedPreferences", "prefsInstance"},
                {"com.dorralio.livesafesdk.tip.TipTable", "INSTANCE"}, {"com.dorralio.livesafesdk.tip.MediaTable", "INSTANCE"},
                {"com.dorralio.livesafesdk.chat.ChatTable", "INSTANCE"}, {"com.dorralio.livesafesdk.base.TipTypeTable", "INSTANCE"},
                {"com.dorralio.livesafesdk.tip.MediaNotificationController", "INSTANCE"},
                {"com.dorralio.locationtracker.LocationTracker", "INSTANCE"}, {"com.dorralio.livesafesdk.push.PushObservable", "INSTANCE"},
                {"com.dorralio.livesafesdk.featuretoggle.FeatureToggle", "featureToggleService", "featureTogglePrefs"}};
        try {
            for (String[] names : fields) {
                for (int i = 1; i < names.length; i++) {
                    java.lang.reflect.Field field = Class.forName(names[0]).getDeclaredField(names[i]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            // the feature toggles of the last test's organisation, and its analytics wrappers (each start adds one)
            com.dorralio.livesafesdk.featuretoggle.FeatureToggle.INSTANCE.setToggles(new com.zensarix.reactive.Subject<>(null));
            java.lang.reflect.Field wrappers = com.zensarix.analytics.AnalyticsManager.class.getDeclaredField("wrappers");
            wrappers.setAccessible(true);
            ((java.util.List<?>) wrappers.get(com.zensarix.analytics.AnalyticsManager.getInstance())).clear();
            // the last test's background work ends with its process: a tip upload's retries (6 x 30 s on RxJava's
            // computation scheduler) sent the last test's tip to this test's server
            rx.schedulers.Schedulers.shutdown();
            rx.schedulers.Schedulers.start();
            // the favourite sync the last test's settings chose
            com.selbero.azimov.services.FavoriteSyncApi.reset();
            // the event bus: the last test's screens are still subscribed to it (their fragment managers are gone)
            java.lang.reflect.Field bus = Class.forName("com.selbero.azimov.model.otto.BusProvider").getDeclaredField("bus");
            bus.setAccessible(true);
            for (java.lang.reflect.Field field : com.squareup.otto.Bus.class.getDeclaredFields()) {
                if (java.util.Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((java.util.Map<?, ?>) field.get(bus.get(null))).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Location permission granted and GPS on, as on a phone whose user allowed it. */
    public static void allowLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Waits until the app's SDK session (user, organisation, tip types) has started on the server. */
    public static ZensaRixSDK session() {
        waitFor(() -> ZensaRixSDK.getInstance().getUser() != null && ZensaRixSDK.getInstance().getOrganization() != null);
        return ZensaRixSDK.getInstance();
    }

    /** Runs the main looper and the started services until the condition holds (45 s at most: a loaded machine is slow). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 45_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service the app has started. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows the activity that the app started last, with the intent it used. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + cls.getSimpleName());
        }
        return show(cls, intent);
    }

    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
