/*
 * Thin logging facade that forwards each call to the azimov Log class at a fixed level per method,
 * and can also report the name of the method that called it. A static initializer records once, at
 * class load, how deep the first Log frame sits in the stack. getCallerMethodName reuses that
 * depth to pick the caller's frame, as LocationUtil does when it logs a failed number parse.
 */
package com.pritelor.core.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("unused")
@Deprecated
public class Log {

    /**
     * Index of the stack frame one below the first Log frame seen during class initialisation, or
     * 0 if no Log frame was found.
     */
    private static final int callerDepth;

    static {
        new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int depth = 0;
        StackTraceElement[] els = Thread.currentThread().getStackTrace();
        // The scan stops at the first frame of this class, so depth is that frame's index plus
        // one.
        for (int i = 0; i < els.length; i++) {
            StackTraceElement el = els[i];
            if (el.getClassName().equals(Log.class.getName())) {
                // take one up and break
                depth = i + 1;
                break;
            }
        }
        callerDepth = depth;
    }

    public static void logObject(Object object, String msg) {
        com.selbero.azimov.util.Log.debugFor(object, msg);
    }

    public static void logMessage(String tag, String msg) {
        logMessageAndThrowable(tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        com.selbero.azimov.util.Log.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        com.selbero.azimov.util.Log.warn(tag, msg);
    }

    public static void logObjectWithThrowable(Object object, String msg, Throwable throwable) {
        com.selbero.azimov.util.Log.debugFor(object, msg, throwable);
    }

    public static void logMessageWithThrowable(String tag, String msg, Throwable throwable) {
        com.selbero.azimov.util.Log.warn(tag, msg, throwable);
    }

    public static void logMessageAndThrowable(String tag, String msg, Throwable throwable) {
        // Forwards at info level, while logMessageWithThrowable forwards at warn level; logMessage
        // reaches here with a null throwable.
        com.selbero.azimov.util.Log.info(tag, msg, throwable);
    }

    public static void logTaggedMessage(String tag, String msg) {
        com.selbero.azimov.util.Log.verbose(tag, msg);
    }

    public static String getCallerMethodName() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StackTraceElement el;
        // Uses the depth measured at load time; a shorter stack falls back to its top frame, and
        // an empty stack returns a fixed text instead of a method name.
        if (ste.length > callerDepth) {
            el = ste[callerDepth];
        } else if (ste.length > 0) {
            el = ste[0];
        } else {
            return "can't read method";
        }
        return el.getMethodName();
    }

}
