/*
 * Routes links through the app's RouterComponent and checks the RoutingContext handed to the
 * routing callback. Before each test, IO-scheduled Rx work is made to run on the calling thread
 * and the shared startup flag is cleared; after each test the Rx hooks are reset. route() then
 * pumps the main looper until the callback fires. Debug links depend on that flag: they act while
 * it is false and fail once a test sets it.
 */
package com.pritelor.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.screen.tos.TosFragment;
import com.selbero.azimov.Loader;
import com.selbero.azimov.debug.Debug_Activity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.StubServer;
import java.util.concurrent.atomic.AtomicReference;

/** Links routed through the app's RouterComponent, as Loader and the main screen route them. */
@RunWith(RobolectricTestRunner.class)
public class RouterComponentTest {

    @Before
    public void routeOnThisThread() {
        // The trampoline scheduler runs IO work in order on the current thread, so routing does
        // not depend on background threads finishing.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The flag is static and shared across tests, so one test setting it true would otherwise
        // change the next test's debug-link results.
        Loader.startupComplete = false;
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /** The routing's answer, or null when none came within a minute. */
    private static RoutingContext route(String url) throws InterruptedException {
        // The callback writes its result here; it stays null until the callback runs.
        AtomicReference<RoutingContext> result = new AtomicReference<>();
        Product.getInstance().getAppComponent(RouterComponent.class)
                .route(url, new HashMap<>(), context -> {
                    result.set(context);
                    // The callback is a Kotlin function returning Unit, so the lambda has to
                    // return Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
        // At most 3000 rounds of idling and 20 ms sleeps, about 60 seconds of sleep, ending as
        // soon as a result arrives.
        for (int i = 0; i < 3000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void anInAppLinkBecomesItsScreensFragment() throws Exception {
        RoutingContext context = route("ces:///terms_of_service");

        assertEquals(RoutingState.Finished.INSTANCE, context.getState());
        assertTrue(context.getData().get("fragment") instanceof TosFragment);
    }

    @Test
    public void debugLinksWorkOnlyWhileStartingUp() throws Exception {
        RoutingContext context = route("ces:///testing_show_all_pids");
        assertEquals(RoutingState.Finished.INSTANCE, context.getState());
        assertTrue(Prefs.getInstance().isComingSoonPidsShown());

        context = route("ces:///debug");
        // While starting up, the debug link starts Debug_Activity itself and the routing ends as
        // Cancelled rather than Finished.
        assertEquals(RoutingState.Cancelled.INSTANCE, context.getState());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Debug_Activity.class.getName(), started.getComponent().getClassName());

        Loader.startupComplete = true;
        context = route("ces:///debug");
        // With startup complete, the same link fails and no activity is started.
        assertTrue(context.getState() instanceof RoutingState.Failed);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUnknownEventsLinkFails() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            RoutingContext unknown = route("ces://event/nosuch/schedule");
            assertEquals(PipelineStageFailureCause.EventDoesNotExist.INSTANCE,
                    ((RoutingState.Failed) unknown.getState()).getError().getCause());

        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop();
        }
    }
}
