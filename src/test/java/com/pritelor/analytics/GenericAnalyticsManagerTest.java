/*
 * Checks that an event tracked through the product's analytics manager reaches an added debug
 * logging service. That service writes a line to a file in the analytics folder under the app's
 * external files directory, and the test reads back the single file and matches the line's tail.
 */
package com.pritelor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritelor.analytics.debug.DebugAnalyticsService;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Product;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's analytics manager hands each event to its services; the debug logger writes it to its file. */
@RunWith(RobolectricTestRunner.class)
public class GenericAnalyticsManagerTest {

    @Test
    public void aTrackedEventIsWrittenToTheDebugLog() throws Exception {
        // Debug mode is set first, before the service is added or any event is tracked.
        Prefs.getInstance().setDebugMode(true);
        AnalyticsManager manager = Product.getInstance().getAnalyticsManager();
        manager.addService(new DebugAnalyticsService());

        manager.trackEvent(new GenericAnalyticEvent("Schedule", "Favorite", "Opening keynote"));

        File[] logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "analytics").listFiles();
        // Exactly one log file is expected in the folder.
        assertEquals(1, logs.length);
        List<String> lines = Files.readAllLines(logs[0].toPath());
        // endsWith skips the start of the line, so only the type, category, action and label
        // fields, spacing included, are compared.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.endsWith("| type=EVENT  | category=Schedule | action=Favorite | label=Opening keynote")));
    }
}
