/*
 * Checks that DefaultCrashReportManager passes attribute calls to a registered reporter and, once
 * registered, is the default handler and sends a crash to the later-installed handler, then the
 * earlier one.
 */
package com.pritelor.library.feature.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DefaultCrashReportManagerTest {

    @Test
    public void attributesReachReportersAndCrashesRunThroughEveryHandler() {
        // The JVM-wide default handler is saved and restored in finally so later tests do not
        // inherit the handlers set here.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<String> calls = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> calls.add("system " + error.getMessage()));
            // Runnable::run runs passed work at once on the calling thread, so the calls are
            // recorded before the assertion without waiting.
            DefaultCrashReportManager manager = new DefaultCrashReportManager(Runnable::run);
            // A crash reporter library installs its own handler after the manager is created.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> calls.add("reporter " + error.getMessage()));
            manager.register(new CrashReporter() {
                @Override
                public void setAttribute(String key, Object value) {
                    calls.add("set " + key + "=" + value);
                }

                @Override
                public void clearAttribute(String key) {
                    calls.add("clear " + key);
                }
            });
            assertSame(manager, Thread.getDefaultUncaughtExceptionHandler());

            manager.setAttribute("event", "ces");
            manager.clearAttribute("event");
            manager.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

            // The later-installed reporter handler must come before the earlier system handler.
            assertEquals(List.of("set event=ces", "clear event", "reporter boom", "system boom"), calls);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
