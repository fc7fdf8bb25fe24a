package com.selbero.azimov;

import com.bumptech.glide.Glide;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts this in place of the manifest's Controller (a "Test" class beside the application class is
 * taken in its place). Every test gets a new Application in the same JVM, so the process-wide "logging is set up"
 * flag and the singletons that hold the last test's preferences, sign-in, cache folder, start-up state and image
 * loader (which a start cut off by the last test's end may have left half made) are cleared first, as a
 * new process would have them; then the app starts as it does on a phone. At the test's end, as when a process
 * ends, the app's background work finishes before the next test's app starts (left running, it reached into the
 * next start and locked it).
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
            Field cacheDir = Model.class.getDeclaredField("cacheDirPath");
            cacheDir.setAccessible(true);
            cacheDir.set(null, null);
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
        Loader.startupComplete = false;
        AttendeeApi.clearInstances();
        com.dorralio.livesafesdk.SafetyApp.newProcess();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 10_000;
        for (ThreadManager manager : new ThreadManager[] {ThreadManager.serialManager(), ThreadManager.diskManager(),
                ThreadManager.networkManager(), ThreadManager.computationManager()}) {
            ThreadPoolExecutor pool = manager.poolExecutor;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        super.onTerminate();
    }
}
