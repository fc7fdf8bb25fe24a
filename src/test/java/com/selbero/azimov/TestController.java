package com.selbero.azimov;

import com.selbero.azimov.util.Log;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts this in place of the manifest's Controller (a "Test" class beside the application class is
 * taken in its place). Every test gets a new Application in the same JVM, so the process-wide "logging is set up"
 * flag is cleared first, as a new process would have it; then the app starts as it does on a phone.
 */
public class TestController extends Controller {

    @Override
    public void onCreate() {
        try {
            Field initialized = Log.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
