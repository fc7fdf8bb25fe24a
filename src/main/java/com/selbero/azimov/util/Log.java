package com.selbero.azimov.util;

import android.annotation.SuppressLint;

import com.pritelor.core.log.WarningAndErrorTree;
import com.pritelor.core.model.Prefs;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Wrapper around Timber
 */
public class Log {

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Initialize logging
     * <p/>
     * Enables DebugTree in debug builds; otherwise plants a WarningAndErrorTree when the
     * debug preference is set, and nothing if not.
     */
    @SuppressLint("LogNotTimber")
    public static void init(final Controller controller) {
        // getAndSet checks and sets the flag in one step, so only the first caller on any thread
        // initializes; every later call throws.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        } else {
            try {
                boolean logsEnabled = controller.getResources().getBoolean(R.bool.logs_enabled);

                // With logs_enabled false no tree is planted at all.
                if (logsEnabled) {
                    if (DebugUtil.isDebug()) {
                        Timber.plant(new Timber.DebugTree());
                    } else if (Prefs.getInstance().isDebugMode()) {
                        Timber.plant(new WarningAndErrorTree());
                    } else {
                        Timber.uprootAll();
                    }
                }

            } catch (Exception e) {
                // Uses the platform log directly, since no Timber tree may be planted at this
                // point and Timber would drop the message.
                android.util.Log.e(Log.class.getSimpleName(), "Failed to initialize logging: " + e.getMessage());
                Timber.uprootAll();
            }
        }
    }

    /**
     * Same as {@link #info(String, String)} except the tag is taken from the class that you pass in
     * as base.
     */
    @Deprecated
    public static void debugFor(Object base, final String message) {
        info(tagOf(base), message, null);
    }

    /**
     * Same as {@link #warn(String, String)} except the tag is taken from the class that you pass in
     * as base.
     */
    @Deprecated
    public static void infoFor(Object base, final String message) {
        warn(tagOf(base), message, null);
    }

    /**
     * Same as Timber.tag(tag).d( message);
     */
    public static void debug(final String tag, final String message) {
        Timber.tag(tag).d(message);
    }

    public static void debug(final String tag, final String message, Throwable t) {
        Timber.tag(tag).d(t, message);
    }

    /**
     * Same as Timber.tag(tag).e( message);
     */
    public static void error2(final String tag, final String message) {
        Timber.tag(tag).e(message);
    }

    /**
     * Same as Timber.tag(tag).f( message);
     */
    public static void warn(final String tag, final String message) {
        warn(tag, message, null);
    }

    /**
     * Same as {@link #info(String, String, Throwable)} except the tag is taken from base.
     */
    @Deprecated
    public static void debugFor(Object base, final String message, Throwable t) {
        info(tagOf(base), message, t);
    }

    /**
     * Same as {@link #warn(String, String, Throwable)} except the tag is taken from base.
     */
    @Deprecated
    public static void infoFor(Object base, final String message, Throwable t) {
        warn(tagOf(base), message, t);
    }

    /**
     * Same as Timber.tag(tag).b(t, message);
     */
    public static void info(final String tag, final String message, Throwable t) {
        // The tag set here is consumed by the next Timber call on this thread, so nothing else may
        // log between this line and the message below.
        Timber.tag(tag);

        if (t == null) {
            Timber.i(message);
        } else {
            Timber.i(t, message);
        }
    }

    /**
     * Same as Timber.tag(tag).f(message), or Timber.tag(tag).c(t, message) when t is set.
     */
    public static void warn(final String tag, final String message, Throwable t) {
        if (t == null) {
            Timber.tag(tag).w(message);
        } else {
            Timber.tag(tag).w(t, message);
        }
    }

    /**
     * Same as Timber.tag(tag).b(message);
     */
    public static void info(final String tag, final String message) {
        info(tag, message, null);
    }

    /**
     * Same as Timber.tag(tag).e(message);
     */
    @Deprecated
    public static void error(final String tag, final String message) {
        error2(tag, message);
    }

    public static void error(final String tag, final String message, Throwable t) {
        Timber.tag(tag).e(t, message);
    }

    /**
     * Same as {@link #verbose(String, String)} except the tag is taken from base.
     */
    @Deprecated
    public static void verboseFor(Object base, final String message) {
        verbose(tagOf(base), message);
    }

    /**
     * Same as {@link #verbose(String, String, Throwable)} without a throwable.
     */
    public static void verbose(final String tag, final String message) {
        verbose(tag, message, null);
    }

    /**
     * Same as {@link #verbose(String, String, Throwable)} except the tag is taken from base.
     */
    @Deprecated
    public static void verboseFor(Object base, final String message, Throwable t) {
        verbose(tagOf(base), message, t);
    }

    /**
     * Tags with Timber.tag(tag) when a tag is given, then logs through Timber.v.
     */
    public static void verbose(final String tag, final String message, Throwable t) {
        // A null tag is not set, so the tree's own default tag applies.
        if (tag != null) {
            Timber.tag(tag);
        }

        if (t == null) {
            Timber.v(message, new Object[0]);
        } else {
            Timber.v(t, message);
        }
    }

    /**
     * Returns the tag for the passed base object.
     * <p/>
     * Will be "NO_TAG" if the base is null
     */
    private static String tagOf(Object base) {
        // Uses the simple class name. Anonymous classes have an empty simple name, so they log
        // with an empty tag.
        return base == null ? "NO_TAG" : base.getClass().getSimpleName();
    }
}
