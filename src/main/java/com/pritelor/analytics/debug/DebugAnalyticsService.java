/*
 * Appends a timestamped line per event or screen to a text file under the app's external files
 * directory, but only while debug mode is set in Prefs. The file is chosen at construction and
 * again on reset, each time named after the current UTC time, so a reset starts a new file. Start
 * and stop do nothing.
 */
package com.pritelor.analytics.debug;

import com.pritelor.analytics.AnalyticScreen;
import com.pritelor.analytics.AnalyticsService;
import com.pritelor.analytics.events.AnalyticEvent;
import com.pritelor.core.model.Prefs;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes tracked events and screens to a log file in the external files directory
 */
public class DebugAnalyticsService implements AnalyticsService {

    private static final String LOGTAG = "DebugAnalyticsService";
    /**
     * Static, so writes and file switches from all instances are serialized on one monitor.
     */
    private static final Object lock = new Object();
    private File logFile;

    public DebugAnalyticsService() {
        initLogFile();
    }

    private void writeLine(final String line) {
        // No file is set when the external directory is unavailable or cannot be created; lines
        // are then dropped silently.
        if (this.logFile == null || line == null) {
            return;
        }

        Log.verbose(DebugAnalyticsService.LOGTAG, line);
        final String content = DateUtil.formatUtcDateTime(new Date()) + " | " + line;
        synchronized (DebugAnalyticsService.lock) {
            BufferedWriter bufferedWriter = null;
            try {
                // Opens in append mode and closes after each line, so no handle stays open between
                // calls; write errors are ignored.
                bufferedWriter = new BufferedWriter(new FileWriter(this.logFile, true));
                bufferedWriter.write(content);
                bufferedWriter.newLine();
                bufferedWriter.flush();
            } catch (IOException e) {
                // ignore
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    private void initLogFile() {
        synchronized (DebugAnalyticsService.lock) {
            // Cleared first so a failed lookup on reset leaves null and later lines are skipped
            // instead of going to the previous file.
            this.logFile = null;
            final File outsideDir = Controller.getInstance().getApplicationContext().getExternalFilesDir(null);
            if (outsideDir != null) {
                final File directory = new File(outsideDir.getPath() + "/analytics/");
                if (directory.exists() || directory.mkdirs()) {
                    String fileName = DateUtil.formatUtcDateTime(new Date());
                    // Colons from the timestamp become dots so they do not appear in the file
                    // name.
                    fileName = fileName.replace(":", ".") + ".txt";
                    logFile = new File(directory.getPath() + "/" + fileName);
                }
            }
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void reset() {
        initLogFile();
    }

    @Override
    public void trackEvent(AnalyticEvent event) {
        // Debug mode is read on every call, so toggling it takes effect on the next event.
        if (!Prefs.getInstance().isDebugMode()) return;
        final String line = "type=EVENT  | category=" + event.getCategory() + " | action=" + event.getAction() + " | label=" + event.getLabel();
        writeLine(line);
    }

    @Override
    public void trackScreen(AnalyticScreen screen) {
        if (!Prefs.getInstance().isDebugMode()) return;
        final String line = "type=SCREEN | screen=" + screen.getScreenName();
        writeLine(line);
    }

    @Override
    public void stop() {
    }
}
