/*
 * Turns log calls into entries and writes them as formatted text lines to each destination in the
 * static list. log drops ERROR entries from denali categories and forwards the rest to
 * logWithThrowable. That method builds an entry only when at least one destination exists, filling
 * in the time, level, category, thread name, truncated message and any stack trace. It then writes
 * the entry to the destinations and flushes all of them. A failure in one destination is caught
 * and reported through the Android log, so the others still get the line.
 */
package com.ralrelix.logging.capture;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogCapture {

    static long entryCount = 0L;
    /**
     * Registered outputs; while this list is empty, logWithThrowable builds no entry at all.
     */
    static List<LogDest> destinations = new ArrayList<LogDest>();

    public static void log(String level, String category, String message) {
    	// Errors from denali categories are not captured
    	if(level.equals("ERROR") && category.contains("denali"))
    		return;
    	logWithThrowable(level, category, message,null);
    }
    
    // Shortens a dotted name to its trailing segments, keeping at least 20 characters
    protected static String abbreviateClassName(String classname) {
    	if (classname == null)
    		return null;
    	final int len = 20;
    	String newClassname = classname;
    	int i = newClassname.lastIndexOf(".");
    	if (i < 0) 
    		return newClassname;
    	// Example: "com.ralrelix.logging.capture.LogCapture" becomes "logging.capture.LogCapture". A
    	// name with no dot is returned whole.
    	while (newClassname.length() - i < len) {
    		i = newClassname.lastIndexOf(".", (i - 1));
    		if (i < 0) 
    			return newClassname;
    	}
    	// i marks the dot just before the kept tail, so the dot itself is dropped.
    	newClassname = newClassname.substring(i + 1);
    	return newClassname;
    }

    /**
     * Synchronized on the class, so entries logged through here are built, written and flushed one
     * at a time.
     */
    public synchronized static void logWithThrowable(String level, String category, String message,
                                                     Throwable throwable) {
        if (destinations.size() > 0) {
            LogEntry logEntry = new LogEntry();

            logEntry.setTimestamp(System.currentTimeMillis());
            logEntry.setLevel(level);
            logEntry.setCategory(category);
            logEntry.setThreadName(Thread.currentThread().getName());
            logEntry.setMessage(truncate(message));

            if (throwable != null) {
                logEntry.setExceptionClass(throwable.getClass().getName());
                logEntry.setExceptionMessage(throwable.getMessage());
                // Renders the whole cause chain into the entry's stack lines, which
                // writeToDestinations emits after the main line.
                captureStackTrace(logEntry, throwable);
            }

            dispatch(logEntry);
        }
    }

    /**
     * Formats the entry separately for each destination that accepts it and writes the line,
     * followed by any stack lines; a destination that rejects the entry gets nothing.
     */
    public static void writeToDestinations(LogEntry logEntry) {
        if (destinations.size() > 0) {
            for (LogDest listener : destinations) {
                try {
                    if (listener.accepts(logEntry)) {
                    	String message = logEntry.getMessage();
                    	// A leading bracketed tag is stripped when its "] " falls within the first
                    	// 30 characters: "[net] hello" has idx 4 and becomes "hello", while a tag
                    	// closing at index 30 or later stays.
                    	if (message != null && message.startsWith("[")) {
                    		int idx = message.indexOf("] ");
                    		if (idx > 0 && idx < 30) {
                    			message = message.substring(idx + 2);
                    		}
                    	}
                        // Timestamp with milliseconds, level right-aligned in 5 columns,
                        // abbreviated category left-aligned in 35, thread name padded to 25 inside
                        // brackets, then the message truncated again.
                        listener.write(String.format("%s:  %5s %-35s [%-25s]   %s",
                        		Rfc3339DateTime.format(logEntry.getTimestamp(), true),
                        		logEntry.getLevel(), abbreviateClassName(logEntry.getCategory()), logEntry.getThreadName(),
                                truncate(message)));
                        if (logEntry.getStackLines() != null) {
                            for (String stackLine : logEntry.getStackLines()) {
                                listener.write(stackLine);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching each destination's failure separately keeps one failing destination
                    // from stopping the rest.
                    Log.w("Log Capture", "Listener failed", e);
                }
            }
        }
        
        
    }


    /**
     * Walks the throwable and each getCause() in turn. Each throwable gets a header line, prefixed
     * "Caused by: " after the first, followed by one "    at Class.method(File:line)" line per
     * frame.
     */
    protected static void captureStackTrace(LogEntry logEntry, Throwable throwable) {
        try {
            List<String> stack = new ArrayList<String>();
            boolean first = true;
            while (throwable != null) {
                String msg = throwable.getMessage();
                String txt = throwable.getClass().getName() +
                             (msg == null ? "" : ": " + msg);

                if (first) {
                    stack.add(txt);
                } else {
                    stack.add("Caused by: " + txt);
                }
                first = false;

                StackTraceElement[] elements = throwable.getStackTrace();
                if (elements != null) {
                    for (StackTraceElement element : elements) {
                        stack.add("    at " + element.getClassName() + "." + element.getMethodName() +
                                "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
                    }
                }
                throwable = throwable.getCause();
            }
            // Set only once the whole chain is built, so a failure above leaves the entry's stack
            // lines untouched.
            logEntry.setStackLines(stack.toArray(new String[0]));
        } catch (Exception e) {
            Log.w("Log Capture", "Unable to capture stack");
        }
    }

    private static void dispatch(LogEntry logEntry) {
        writeToDestinations(logEntry);
        // Every destination is flushed after each entry, including ones that did not accept it.
        flushDestinations();
    }

    protected static String truncate(String value) {
        if (value == null) {
            return value;
        }
        // A value shorter than 2000 characters passes through unchanged. A 2000-character value
        // gets " ...." appended with nothing removed, and a 2500-character one keeps its first
        // 2000 characters plus the suffix.
        int length = 2000;
        if (value.length() < length) {
            return value;
        }

        return value.substring(0, length) + " ....";
    }

    public static void flushDestinations() {
        if (destinations.size() > 0) {
            for (LogDest listener : destinations) {
                try {
                    listener.flush();
                } catch (Exception e) {
                    Log.w("Log Capture", "Listener failed", e);
                }
            }
        }
    }

    /*
     * An entry in the log capture
     */
    public static class LogEntry {

        public LogEntry() {
            entryCount++;
        }

        long timestamp;
        String level;
        String category;
        String message;
        String threadName;
        String[] stackLines;

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setExceptionMessage(String msg) {


        }

        public void setExceptionClass(String cl) {

        }

        public String getCategory() {
            return category;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getMessage() {
            return message;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getLevel() {
            return level;
        }

        public String[] getStackLines() {
            return stackLines;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setThreadName(String threadName) {
            this.threadName = threadName;
        }

        public String getThreadName() {
            return threadName;
        }

        public void setStackLines(String[] stackLines) {
            this.stackLines = stackLines;
        }
    }


}
