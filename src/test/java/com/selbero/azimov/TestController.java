package com.selbero.azimov;

import com.bumptech.glide.Glide;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts this in place of the manifest's Controller (a "Test" class beside the application class is
 * taken in its place). Every test gets a new Application in the same JVM, so the process-wide "logging is set up"
 * flag and the singletons that hold the last test's preferences, sign-in and image loader (which a start cut off by
 * the last test's end may have left half made) are cleared first, as a new process would have them; then the app
 * starts as it does on a phone.
 */
public class TestController extends Controller {

    @Override
    public void onCreate() {
        try {
            Field initialized = Log.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            Field cache = PrefsCache.class.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, null);
            Field prefs = Prefs.class.getDeclaredField("instances");
            prefs.setAccessible(true);
            ((Map<?, ?>) prefs.get(null)).clear();
            Field glideStarting = Glide.class.getDeclaredField("isInitializing");
            glideStarting.setAccessible(true);
            glideStarting.set(null, false);
            Glide.tearDown();
            Field corePrefs = com.pritelor.core.model.Prefs.class.getDeclaredField("instance");
            corePrefs.setAccessible(true);
            corePrefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PrefsGlobal.reset();
        AttendeeApi.clearInstances();
        com.dorralio.livesafesdk.SafetyApp.newProcess();
        super.onCreate();
    }
}
