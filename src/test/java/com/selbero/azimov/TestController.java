package com.selbero.azimov;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import androidx.test.platform.app.InstrumentationRegistry;
import com.bumptech.glide.Glide;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric starts this in place of the manifest's Controller (a "Test" class beside the application class is
 * taken in its place). Every test gets a new Application in the same JVM, so the process-wide "logging is set up"
 * flag and the singletons that hold the last test's preferences, sign-in, cache folder, start-up state and image
 * loader (which a start cut off by the last test's end may have left half made) are cleared first, as a
 * new process would have them; then the app starts as it does on a phone. At the test's end, as when a process
 * ends, the app's screens still open are closed (left open, their fragments went on in the next test's app) and its
 * background work finishes before the next test's app starts (left running, it reached into the next start and
 * locked it).
 */
public class TestController extends Controller {

    /** The app's activities not yet destroyed, and those of them started and resumed */
    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    /** The app's RxJava tasks running now (counted by the schedulers' hooks) */
    private static final AtomicInteger rxRunning = new AtomicInteger();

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
            // the user database (favourites, notes, sign-in data, conversations) is the new app's own
            Field userData = UserData.class.getDeclaredField("INSTANCE");
            userData.setAccessible(true);
            userData.set(null, null);
            Field password = UserData.class.getDeclaredField("dbPassword");
            password.setAccessible(true);
            password.set(null, null);
            // the last test's screens still listen to the event database and would show their fragments again
            clear(com.selbero.azimov.model.Model.class, "updateListeners");
            // nor do the last test's components and screens stay on the app's event bus
            for (String name : new String[] {"handlersByType", "producersByType"}) {
                Field handlers = com.squareup.otto.Bus.class.getDeclaredField(name);
                handlers.setAccessible(true);
                ((Map<?, ?>) handlers.get(com.selbero.azimov.model.otto.BusProvider.getBus())).clear();
            }
            // the event catalogue's cache tables (events, categories, fetch times) are the new app's own,
            // and so are the Instagram loaders (hashtag, pages, executor)
            for (Class<?> table : new Class<?>[] {com.selbero.azimov.model.baseDb.CachePidTable.class,
                    com.selbero.azimov.model.baseDb.CachePidCategoryTable.class,
                    com.selbero.azimov.model.baseDb.CacheRecordTable.class,
                    com.selbero.instagram.connect.InstagramGalleryConnect.class,
                    com.selbero.instagram.connect.InstagramThumbnailsConnect.class}) {
                Field instance = table.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PrefsGlobal.reset();
        Loader.startupComplete = false;
        AttendeeApi.clearInstances();
        com.dorralio.livesafesdk.SafetyApp.newProcess();
        rx.plugins.RxJavaHooks.setOnScheduleAction(action -> () -> counted(action::call));
        io.reactivex.plugins.RxJavaPlugins.setScheduleHandler(task -> () -> counted(task));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { open.add(activity); }
            @Override public void onActivityStarted(Activity activity) { started.add(activity); }
            @Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
            @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { open.remove(activity); }
        });
        super.onCreate();
        try {
            // (Database's static part needs the Application, so it is cleared once the Application is up)
            clear(com.selbero.azimov.model.Database.class, "listeners");
            // nor is a download of the last test's app running in this one
            com.selbero.azimov.model.Database.clearDownloading();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ((java.util.Collection<?>) field.get(null)).clear();
    }

    @Override
    public void onTerminate() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : new ArrayList<>(open)) {
            try {
                if (resumed.contains(activity)) {
                    instrumentation.callActivityOnPause(activity);
                }
                if (started.contains(activity)) {
                    instrumentation.callActivityOnStop(activity);
                }
                instrumentation.callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                // the test is over: a screen that fails to close is reported, not failed
                e.printStackTrace();
            }
        }
        long end = System.currentTimeMillis() + 10_000;
        // the app's HTTP requests first (a sign-in's login request, still running as its test ended, went on saving the
        // account in the current app's preferences, by then the next test's: that app started signed in), then the
        // pools where their results go on
        HttpQueue http = HttpQueue.getInstance();
        waitUntil(() -> http.getActiveCount() == 0 && http.getQueueSize() == 0, end);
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
        // as a process's end ends them: the app's RxJava work (a retry's timer, a load still running) does not go on
        // into the next test's app; the tasks still running end first (the safety SDK's session start, late, bound
        // the SDK's preferences to its old app once the next app had begun: that app took the old user, whom its
        // server did not know, and its tip was refused, 401)
        rx.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.shutdown();
        waitUntil(() -> rxRunning.get() == 0, System.currentTimeMillis() + 10_000);
        rx.schedulers.Schedulers.start();
        io.reactivex.schedulers.Schedulers.start();
        // the next test's app opens its own copy of the event database, not this one (with changes published here)
        com.selbero.azimov.model.Database.resetSqliteDb();
        super.onTerminate();
    }

    /** Runs one of the app's RxJava tasks, counted in rxRunning while it runs. */
    private static void counted(Runnable task) {
        rxRunning.incrementAndGet();
        try {
            task.run();
        } finally {
            rxRunning.decrementAndGet();
        }
    }

    /** Waits until the condition holds, or the time (System.currentTimeMillis) is reached. */
    private static void waitUntil(java.util.function.BooleanSupplier done, long end) {
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
        }
    }
}
