/*
 * Checks that disabling analytics through the analytics component's use case stops later events
 * from reaching the debug log, while an event tracked before that stays in it. The manager and the
 * use case both come from the same product singleton, so disabling the use case is expected to
 * change what that manager passes on to its services.
 */
package com.pritelor.analytics2.domain;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.debug.DebugAnalyticsService;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opting out of analytics (the settings switch) drops the app's events from then on. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAnalyticsUseCaseTest {

    @Test
    public void optingOutDropsTheFollowingEvents() throws Exception {
        Prefs.getInstance().setDebugMode(true);
        AnalyticsManager manager = Product.getInstance().getAnalyticsManager();
        manager.addService(new DebugAnalyticsService());
        AnalyticsUseCase useCase = Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsUseCase();

        manager.trackEvent(new GenericAnalyticEvent("Schedule", "Favorite", "kept"));
        // disable runs between the two events, and isEnabled must report false straight after it.
        useCase.disable();
        assertFalse(useCase.isEnabled());
        manager.trackEvent(new GenericAnalyticEvent("Schedule", "Favorite", "dropped"));

        File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "analytics").listFiles();
        // Only the first listed file is read, and the whole log is taken as one string.
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertFalse(log.contains("dropped"));
        // The kept event is matched by its label field as the log writes it.
        assertTrue(log.contains("label=kept"));
    }
}
